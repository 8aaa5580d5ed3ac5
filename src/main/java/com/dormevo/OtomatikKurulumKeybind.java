package com.dormevo;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public class OtomatikKurulumKeybind {
    
    /**
     * This stays null until kaydet runs, so kaydet must run before kontrol.
     */
    private static class_304 kurulumTusu;
    
    /**
     * Modun kendi kısayolunu kaydeder (default: Insert tuşu)
     */
    public static void kaydet() {
        // GLFW.GLFW_KEY_INSERT = 260
        kurulumTusu = KeyBindingHelper.registerKeyBinding(
                new class_304(
                        "Mod Menüsü",
                        class_3675.class_307.field_1668,
                        260,
                        "TownyUtils"
                )
        );
    }
    
    /**
     * Oyun döngüsünde çağrılacak tuş kontrolü
     */
    public static void kontrol(class_310 client) {
        // The screen opens only when no other screen is shown. It has no parent, so its bottom
        // button closes it.
        if (kurulumTusu.method_1436()) {
            // Eğer ekranda başka bir şey yoksa aç
            if (client.field_1755 == null) {
                client.method_1507(new OtomatikKurulumEkrani());
            }
        }
    }
}
