// Stand-in for Minecraft's SoundEvents (class_3417), not the real game: the two sounds the mod
// plays, named by their field.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14627 = new class_3414("field_14627");
    public static final class_6880<class_3414> field_15015 = new class_6880<>(new class_3414("field_15015"));
}
