// Stand-in for Minecraft's ScoreboardEntry (class_9011), not the real game: owner, value and an
// optional display name.
package net.minecraft;

public record class_9011(String comp_2127, int comp_2128, class_2561 comp_2129) {
}
