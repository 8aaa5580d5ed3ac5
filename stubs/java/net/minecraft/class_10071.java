// Stand-in for Minecraft's TextDisplayEntityRenderState (class_10071), not the real game.
package net.minecraft;

public class class_10071 extends class_10017 {
    public class_2561 metin;
}
