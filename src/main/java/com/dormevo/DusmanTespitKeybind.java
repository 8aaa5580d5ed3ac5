/*
 * Registers a manual detection key binding and, on each poll, starts manual detection through the
 * mod's player detector when the binding reports a press; kaydet must run before kontrol.
 */
package com.dormevo;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public class DusmanTespitKeybind {

    /**
     * Stays null until kaydet registers it, so kontrol needs kaydet to have run first.
     */
    private static class_304 tespitTusu;

    /**
     * Manuel tespit kısayolunu kaydeder (default: Home tuşu)
     */
    public static void kaydet() {
        // GLFW.GLFW_KEY_HOME = 268
        tespitTusu = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "Düşman Tespiti",
                        class_3675.class_307.field_1668,
                        268,
                        "TownyUtils"
                )
        );
    }

    /**
     * Oyun döngüsünde çağrılacak tuş kontrolü
     */
    public static void kontrol(class_310 client) {
        // Detection starts only when a player detector exists; otherwise the press does nothing.
        if (tespitTusu.method_1436() && TownyUtils.getInstance().getOyuncuTespit() != null) {
            TownyUtils.getInstance().getOyuncuTespit().manuelTespitBaslat(client);
        }
    }
}
