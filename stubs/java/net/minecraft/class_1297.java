// Stand-in for Minecraft's Entity (class_1297), not the real game: position, name, visibility,
// data tracker, team colour and sound.
package net.minecraft;

public class class_1297 {
    private final String tur;
    private final String isim;
    private final double x, y, z;
    private final boolean gorunmez;
    private final class_2945 dataTracker = new class_2945();

    public class_1297(String tur, String isim, double x, double y, double z, boolean gorunmez) {
        this.tur = tur;
        this.isim = isim;
        this.x = x;
        this.y = y;
        this.z = z;
        this.gorunmez = gorunmez;
    }

    public String getTur() {
        return tur;
    }

    /** getX */
    public final double method_23317() {
        return x;
    }

    /** getY */
    public final double method_23318() {
        return y;
    }

    /** getZ */
    public final double method_23321() {
        return z;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(isim);
    }

    /** isInvisible */
    public boolean method_5767() {
        return gorunmez;
    }

    /** distanceTo */
    public float method_5739(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** getDataTracker */
    public class_2945 method_5841() {
        return dataTracker;
    }

    /** getTeamColorValue: no team, so white. */
    public int method_22861() {
        return 0xFFFFFF;
    }

    /** playSound */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        System.out.println("[sound] " + sound.id());
    }
}
