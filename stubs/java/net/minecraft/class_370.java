// Stand-in for Minecraft's SystemToast (class_370), not the real game.
package net.minecraft;

public class class_370 {
    /** show */
    public static void method_27024(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        manager.goster(title, description);
    }

    /** SystemToast.Type */
    public static class class_9037 {
        public static final class_9037 field_47586 = new class_9037();
    }
}
