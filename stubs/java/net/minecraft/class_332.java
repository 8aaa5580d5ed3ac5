// Stand-in for Minecraft's DrawContext (class_332), not the real game: text drawn on a screen goes
// to standard output; fills and borders draw nothing.
package net.minecraft;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    private void yaz(String text) {
        System.out.println("[draw] " + text);
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawBorder */
    public void method_49601(int x, int y, int width, int height, int color) {
    }

    /** drawCenteredTextWithShadow(String) */
    public void method_25300(class_327 textRenderer, String text, int x, int y, int color) {
        yaz(text);
    }

    /** drawCenteredTextWithShadow(Text) */
    public void method_27534(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        yaz(text.getString());
    }

    /** drawTextWithShadow(Text) */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        yaz(text.getString());
        return x + textRenderer.method_27525(text);
    }

    /** drawTextWithShadow(String) */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        yaz(text);
        return x + textRenderer.method_1727(text);
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }
}
