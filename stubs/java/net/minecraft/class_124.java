// Stand-in for Minecraft's Formatting (class_124), not the real game: the two colours the mod uses.
package net.minecraft;

public enum class_124 {
    /** RED */
    field_1061,
    /** GRAY */
    field_1080
}
