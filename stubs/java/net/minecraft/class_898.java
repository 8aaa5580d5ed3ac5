// Stand-in for Minecraft's EntityRenderDispatcher (class_898), not the real game: one entity's
// frame goes through the same calls the game makes, with hitboxes shown (as with F3+B); vanilla
// hitboxes are white lines.
package net.minecraft;

import java.util.List;

import org.joml.Quaternionf;

public class class_898 {
    private final class_1007 playerRenderer = new class_1007();
    private final class_8138.class_8141 textDisplayRenderer = new class_8138.class_8141();

    /** getRotation */
    public Quaternionf method_24197() {
        // Always the identity, where the game returns the camera's current rotation.
        return new Quaternionf();
    }

    /** render */
    public void method_3954(class_1297 entity, double x, double y, double z, float tickProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_10017 state;
        // Box half-width and height are fixed, 0.25 and 0.5 for non-players; the game uses the
        // entity's bounding box.
        double yaricap = 0.25, boy = 0.5;
        if (entity instanceof class_1657 player) {
            class_10055 playerState = new class_10055();
            playerState.field_53529 = player.method_7334().getName();
            playerState.field_53334 = player.isSneaking();
            playerState.field_53330 = 1.8f;
            state = playerState;
            yaricap = 0.3;
            // Players keep 1.8 even when sneaking, unlike the game's shorter sneaking box.
            boy = 1.8;
        } else if (entity instanceof class_8113.class_8123 textDisplay) {
            class_10071 textState = new class_10071();
            textState.metin = class_2561.method_43470(textDisplay.metin());
            state = textState;
        } else {
            state = new class_10017();
        }
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        if (state instanceof class_10071 textState) {
            textDisplayRenderer.method_48573(textState, matrices, vertexConsumers, light, tickProgress);
        }
        if (state instanceof class_10055 playerState) {
            playerRenderer.method_3926(playerState, entity.method_5477(), matrices, vertexConsumers, light);
        }
        class_10932 hitbox = new class_10932(-yaricap, 0, -yaricap, yaricap, boy, yaricap, 0, 0, 0);
        method_3956(matrices, state, new class_10933(List.of(hitbox)), vertexConsumers);
        matrices.method_22909();
    }

    /** renderHitboxes */
    private void method_3956(class_4587 matrices, class_10017 state, class_10933 hitboxAndView, class_4597 vertexConsumers) {
        class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_23594());
        for (class_10932 hitbox : hitboxAndView.comp_3864()) {
            // Two vertices a line, twelve lines: only their colour matters to the stand-in.
            for (int i = 0; i < 24; i++) {
                vertices.method_22918(matrices.method_23760().method_23761(), (float) (i % 2 == 0 ? hitbox.comp_3849() : hitbox.comp_3852()),
                        (float) hitbox.comp_3850(), (float) hitbox.comp_3851()).method_22915(1f, 1f, 1f, 1f)
                        .method_60831(matrices.method_23760(), 0f, 1f, 0f);
            }
        }
    }
}
