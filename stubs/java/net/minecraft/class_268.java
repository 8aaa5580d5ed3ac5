// Stand-in for Minecraft's Team (class_268), not the real game: a prefix and suffix around a name.
package net.minecraft;

public class class_268 {
    private final String prefix, suffix;

    public class_268(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /** decorateName */
    public class_2561 method_1198(class_2561 name) {
        return class_2561.method_43470(prefix).method_10852(name).method_27693(suffix);
    }
}
