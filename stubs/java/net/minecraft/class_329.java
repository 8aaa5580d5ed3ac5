// Stand-in for Minecraft's InGameHud (class_329), not the real game: titles and the action bar go
// to standard output.
package net.minecraft;

public class class_329 {
    private final class_338 chatHud = new class_338();

    /** setTitle */
    public void method_34004(class_2561 title) {
        System.out.println("[title] " + title.getString());
    }

    /** setSubtitle */
    public void method_34002(class_2561 subtitle) {
        System.out.println("[subtitle] " + subtitle.getString());
    }

    /** setOverlayMessage */
    public void method_1758(class_2561 message, boolean tinted) {
        System.out.println("[overlay] " + message.getString());
    }

    /** getChatHud */
    public class_338 method_1743() {
        return chatHud;
    }
}
