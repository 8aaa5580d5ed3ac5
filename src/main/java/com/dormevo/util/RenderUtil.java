/*
 * Outlines a box as twelve line segments: drawBox takes the two values per axis from the box and
 * sends each edge to cizgi, which transforms both endpoints by the matrix stack's current entry
 * and gives them the same colour and one shared normal along the edge.
 */
package com.dormevo.util;

import net.minecraft.class_238;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

public class RenderUtil {

    /**
     * Kutunun 12 kenarını verilen renkte çizgi olarak çizer. Her kenar iki köşe noktasıdır ve
     * normal, kenarın yönüdür.
     */
    public static void drawBox(class_4587 matrices, class_4588 vertices, class_238 box, float r, float g, float b, float a) {
        double[] xs = {box.field_1323, box.field_1320};
        double[] ys = {box.field_1322, box.field_1325};
        double[] zs = {box.field_1321, box.field_1324};
        // Each (i, j) pair draws one edge per axis, running that axis from index 0 to 1 while the
        // other two sit at i and j, so 4 pairs times 3 axes gives 12 edges with none repeated.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // X, Y ve Z yönündeki kenarlar
                cizgi(matrices, vertices, xs[0], ys[i], zs[j], xs[1], ys[i], zs[j], r, g, b, a);
                cizgi(matrices, vertices, xs[i], ys[0], zs[j], xs[i], ys[1], zs[j], r, g, b, a);
                cizgi(matrices, vertices, xs[i], ys[j], zs[0], xs[i], ys[j], zs[1], r, g, b, a);
            }
        }
    }

    private static void cizgi(class_4587 matrices, class_4588 vertices, double x1, double y1, double z1,
            double x2, double y2, double z2, float r, float g, float b, float a) {
        Matrix4f matrix = matrices.method_23760().method_23761();
        // signum gives a unit step per axis, e.g. from (0,0,0) to (2,0,0) the normal is (1,0,0);
        // an axis whose two ends are equal gives 0.
        float nx = (float) Math.signum(x2 - x1);
        float ny = (float) Math.signum(y2 - y1);
        float nz = (float) Math.signum(z2 - z1);
        vertices.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_22915(r, g, b, a).method_60831(matrices.method_23760(), nx, ny, nz);
        vertices.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_22915(r, g, b, a).method_60831(matrices.method_23760(), nx, ny, nz);
    }
}
