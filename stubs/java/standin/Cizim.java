// Stand-in game's frame record, not part of the real game: the colours and number of the lines and
// the texts that one entity's frame drew, for the console's render command.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joml.Matrix4f;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public final class Cizim {
    private static final Set<String> cizgiRenkleri = new LinkedHashSet<>();
    private static final List<String> metinler = new ArrayList<>();
    private static int noktalar;

    private static final class_4588 TAMPON = new class_4588() {
        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            noktalar++;
            return this;
        }

        @Override
        public class_4588 method_22915(float red, float green, float blue, float alpha) {
            cizgiRenkleri.add(String.format("#%02X%02X%02X", Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255)));
            return this;
        }

        @Override
        public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
            return this;
        }
    };

    /** The vertex consumers of a frame: every layer draws into the record. */
    public static final class_4597 SAGLAYICI = layer -> TAMPON;

    private Cizim() {
    }

    public static void metin(String text, int color, int background, boolean seeThrough) {
        metinler.add(String.format("\"%s\" #%08X bg #%08X%s", text, color, background, seeThrough ? " see-through" : ""));
    }

    static void temizle() {
        cizgiRenkleri.clear();
        metinler.clear();
        noktalar = 0;
    }

    static String cizgiler() {
        // Two vertices a line.
        return cizgiRenkleri.isEmpty() ? "none" : String.join(" ", cizgiRenkleri) + " (" + noktalar / 2 + " lines)";
    }

    static List<String> metinler() {
        return metinler;
    }
}
