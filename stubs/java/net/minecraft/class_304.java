// Stand-in for Minecraft's KeyBinding (class_304), not the real game: a key code that counts its
// presses until they are read.
package net.minecraft;

public class class_304 {
    private final String ad;
    private final int kod;
    private final String kategori;
    private int basilma;

    public class_304(String ad, class_3675.class_307 type, int kod, String kategori) {
        this.ad = ad;
        this.kod = kod;
        this.kategori = kategori;
    }

    public int getKod() {
        return kod;
    }

    public String getAd() {
        return kategori + " / " + ad;
    }

    public void bas() {
        basilma++;
    }

    /** wasPressed */
    public boolean method_1436() {
        if (basilma == 0) return false;
        basilma--;
        return true;
    }
}
