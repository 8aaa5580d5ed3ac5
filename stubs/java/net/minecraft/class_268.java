// Stand-in for Minecraft's Team (class_268), not the real game: the stand-in's sidebar lines have
// no team, so this is never handed out.
package net.minecraft;

public class class_268 {
    /** decorateName */
    public class_2561 method_1198(class_2561 name) {
        return name;
    }
}
