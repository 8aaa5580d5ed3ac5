// Stand-in for Minecraft's VertexConsumer (class_4588), not the real game: the calls that draw a
// line vertex.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** vertex(Matrix4f, x, y, z) */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    /** color(r, g, b, a) */
    class_4588 method_22915(float red, float green, float blue, float alpha);

    /** normal(MatrixStack.Entry, x, y, z) */
    class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z);
}
