// Stand-in for Minecraft's ToastManager (class_374), not the real game: a toast goes to standard
// output.
package net.minecraft;

public class class_374 {
    void goster(class_2561 title, class_2561 description) {
        System.out.println("[toast] " + title.getString() + " | " + description.getString());
    }
}
