// Stand-in for Minecraft's TrackedData (class_2940), not the real game: a key of a data tracker.
package net.minecraft;

public class class_2940<T> {
}
