// Stand-in for Minecraft's ServerInfo (class_642), not the real game: the server being played on.
package net.minecraft;

public class class_642 {
    /** address */
    public String field_3761;

    public class_642(String address) {
        this.field_3761 = address;
    }
}
