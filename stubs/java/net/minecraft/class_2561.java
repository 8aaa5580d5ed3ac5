// Stand-in for Minecraft's Text (class_2561), not the real game: a literal or a translation key
// resolved through the stand-in language table, with appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2561 {
    private final String literal;
    private final String key;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    /** Text.literal */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    /** Text.translatable */
    public static class_2561 method_43471(String key) {
        return new class_2561(null, key);
    }

    /** MutableText.append(Text) */
    public class_2561 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** MutableText.append(String) */
    public class_2561 method_27693(String text) {
        return method_10852(method_43470(text));
    }

    /** MutableText.formatted: the style is not part of getString, as in the game. */
    public class_2561 method_27692(class_124 formatting) {
        return this;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : class_2477.cevir(key));
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
