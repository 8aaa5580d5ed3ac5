// Stand-in for Minecraft's TextRenderer (class_327), not the real game: every character is 6 px
// wide (colour codes take none), and text drawn in the world is written to the frame record, with
// whether it is drawn see-through.
package net.minecraft;

import org.joml.Matrix4f;

import standin.Cizim;

public class class_327 {
    /** getWidth(String) */
    public int method_1727(String text) {
        return text.replaceAll("§.", "").length() * 6;
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** trimToWidth */
    public String method_27523(String text, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (method_1727(sb.toString() + text.charAt(i)) > width) break;
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /** draw(Text, x, y, color, shadow, matrix, vertexConsumers, layerType, backgroundColor, light) */
    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        Cizim.metin(text.getString(), color, backgroundColor, layerType == class_6415.field_33994);
    }

    /** TextRenderer.TextLayerType */
    public enum class_6415 {
        /** NORMAL */
        field_33993,
        /** SEE_THROUGH */
        field_33994
    }
}
