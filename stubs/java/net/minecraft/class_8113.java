// Stand-in for Minecraft's DisplayEntity (class_8113) and TextDisplayEntity (class_8123), not the
// real game: a display entity, and a text display whose text sits in its data tracker.
package net.minecraft;

public class class_8113 extends class_1297 {
    public class_8113(String tur, double x, double y, double z) {
        super(tur, tur, x, y, z, false);
    }

    public static class class_8123 extends class_8113 {
        /** TEXT */
        private static final class_2940<class_2561> field_42397 = new class_2940<>();

        public class_8123(double x, double y, double z, String text) {
            super("text_display", x, y, z);
            method_5841().set(field_42397, class_2561.method_43470(text));
        }

        public String metin() {
            return method_5841().method_12789(field_42397).getString();
        }
    }
}
