// Stand-in for Minecraft's PlayerEntityRenderState (class_10055), not the real game.
package net.minecraft;

public class class_10055 extends class_10017 {
    /** name */
    public String field_53529;
    /** sneaking */
    public boolean field_53334;
    /** height */
    public float field_53330;
}
