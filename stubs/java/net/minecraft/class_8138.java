// Stand-in for Minecraft's DisplayEntityRenderer (class_8138) and TextDisplayEntityRenderer
// (class_8141), not the real game: the text display's text, drawn through the text renderer.
package net.minecraft;

public abstract class class_8138 {
    public static class class_8141 extends class_8138 {
        /** render */
        public void method_48573(class_10071 state, class_4587 matrices, class_4597 vertexConsumers, int light, float tickDelta) {
            class_310.method_1551().field_1772.method_27522(state.metin, 0, 0, 0xFFFFFFFF, false,
                    matrices.method_23760().method_23761(), vertexConsumers, class_327.class_6415.field_33993, 0x40000000, light);
        }
    }
}
