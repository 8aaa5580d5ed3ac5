// Stand-in for Minecraft's TextFieldWidget (class_342), not the real game: text with a maximum
// length and a listener that hears every change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> listener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    /** Typing at the end of the text, one character at a time as the game does. */
    public void yaz(String eklenen) {
        for (char c : eklenen.toCharArray()) {
            if (text.length() < maxLength) method_1852(text + c);
        }
    }

    public class_2561 getPlaceholder() {
        return placeholder;
    }
}
