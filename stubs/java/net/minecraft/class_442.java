// Stand-in for Minecraft's TitleScreen (class_442), not the real game: the screen shown outside a
// world.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }
}
