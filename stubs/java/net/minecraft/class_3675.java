// Stand-in for Minecraft's InputUtil (class_3675), not the real game: the key type.
package net.minecraft;

public class class_3675 {
    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }
}
