// Stand-in for Minecraft's GameOptions (class_315), not the real game: it reloads options.txt.
package net.minecraft;

import java.io.File;

public class class_315 {
    private final File dosya;

    public class_315(File dosya) {
        this.dosya = dosya;
    }

    /** load */
    public void method_1636() {
        System.out.println("[options] " + dosya.getName() + " reloaded");
    }
}
