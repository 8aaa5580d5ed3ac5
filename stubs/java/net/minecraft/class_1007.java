// Stand-in for Minecraft's PlayerEntityRenderer (class_1007), not the real game: the vanilla name
// label, drawn through the text renderer.
package net.minecraft;

import org.joml.Matrix4f;

public class class_1007 {
    /** renderLabelIfPresent */
    protected void method_3926(class_10055 state, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        Matrix4f matrix = matrices.method_23760().method_23761();
        float x = -textRenderer.method_27525(text) / 2f;
        textRenderer.method_27522(text, x, 0, 0x20FFFFFF, false, matrix, vertexConsumers,
                state.field_53334 ? class_327.class_6415.field_33993 : class_327.class_6415.field_33994, 0x40000000, light);
        if (!state.field_53334) {
            textRenderer.method_27522(text, x, 0, 0xFFFFFFFF, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
        }
    }
}
