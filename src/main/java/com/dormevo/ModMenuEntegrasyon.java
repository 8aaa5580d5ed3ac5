/*
 * Registers a ModMenu factory that opens OtomatikKurulumEkrani over the calling screen, or returns
 * null while the mod instance or its settings manager is missing.
 */
package com.dormevo;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * ModMenu entegrasyonu.
 * Mod konfigürasyon ekranını ModMenu'ya tanıtır.
 */
public class ModMenuEntegrasyon implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> {
            if (TownyUtils.getInstance() != null && 
                TownyUtils.getInstance().getAyarYoneticisi() != null) {
                return new OtomatikKurulumEkrani(parent);
            }
            return null;
        };
    }
}
