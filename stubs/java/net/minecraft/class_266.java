// Stand-in for Minecraft's ScoreboardObjective (class_266), not the real game.
package net.minecraft;

public class class_266 {
    private final class_2561 displayName;

    public class_266(class_2561 displayName) {
        this.displayName = displayName;
    }

    /** getDisplayName */
    public class_2561 method_1114() {
        return displayName;
    }
}
