// Stand-in for Minecraft's WorldRenderer (class_761), not the real game.
package net.minecraft;

public class class_761 {
    /** reload */
    public void method_3279() {
        System.out.println("[render] world renderer reloaded");
    }
}
