// Stand-in for Minecraft's ChatHud (class_338), not the real game: a line added to the chat goes
// to standard output.
package net.minecraft;

public class class_338 {
    /** addMessage(Text) */
    public void method_1812(class_2561 message) {
        System.out.println("[chat] " + message.getString());
    }
}
