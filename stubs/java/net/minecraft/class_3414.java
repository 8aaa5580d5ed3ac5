// Stand-in for Minecraft's SoundEvent (class_3414), not the real game: a sound by its name.
package net.minecraft;

public record class_3414(String id) {
}
