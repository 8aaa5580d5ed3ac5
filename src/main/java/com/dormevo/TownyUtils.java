/*
 * Starts the client side of the mod: it builds the settings manager, the player detector and the
 * data collector, registers the keybinds, the setup wizard, the siege statistics and the chat
 * listener, and then runs everything from one end-of-tick callback. A shutdown hook writes the
 * server settings, then the global settings, then the statistics. Each tick first advances the
 * wizard, then stops unless a world and a player exist, then opens the consent and tutorial
 * screens in that order and calls the per-tick services. If any startup step throws, modAktif ends
 * false and two of the getters return null.
 */
package com.dormevo;

import com.dormevo.event.KusatmaChatDinleyici;
import com.dormevo.util.KusatmaIstatisikleri;
import com.dormevo.util.KusatmaScoreboardOkuyucu;
import com.dormevo.util.OyuncuUlusCozumleyici;
import com.dormevo.util.SiegeWarVeriGonderici;
import com.dormevo.util.VeriToplayici;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TownyUtils implements ClientModInitializer {

    public static final String MOD_ID = "townyutils";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    /**
     * Set on the first line of onInitializeClient and read statically by the screens, so it is
     * null before client initialization runs.
     */
    private static TownyUtils instance;
    private AyarYoneticisi ayarYoneticisi;
    private DiplomatikOyuncuTespit oyuncuTespit;
    private VeriToplayici veriToplayici;
    /**
     * Advances only on ticks that pass the world and player check, so time without a player does
     * not count toward the refresh.
     */
    private int tickSayaci = 0;
    private static final int GUNCELLEME_SURESI = 2400;
    public static long K_FRAGMENT = 383566426196L;
    
    private boolean modAktif = false;

    @Override
    public void onInitializeClient() {
        instance = this;
        
        LOGGER.info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        LOGGER.info("   TownyUtils Yukleniyor... ");
        LOGGER.info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

        try {
            ayarYoneticisi = new AyarYoneticisi();
            ayarYoneticisi.yukle();
            oyuncuTespit = new DiplomatikOyuncuTespit(ayarYoneticisi);
            veriToplayici = new VeriToplayici();
            
            // Set before the keybind and listener registrations; if one of them throws, the catch
            // block turns it back off.
            modAktif = true;

            DusmanTespitKeybind.kaydet();
            OtomatikKurulumKeybind.kaydet();
            new OtomatikKurulum();
            KusatmaIstatisikleri.yukle();
            KusatmaChatDinleyici.register();
            
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (ayarYoneticisi != null) {
                    ayarYoneticisi.kaydet();
                    ayarYoneticisi.kaydetGlobal();
                }
                // Statistics changed within the last save interval are only in memory.
                KusatmaIstatisikleri.kaydet();
            }));

            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                if (!modAktif) return;

                // The wizard's wait also runs without a player, so a run that lost its player ends
                // as failed on its timeout.
                if (OtomatikKurulum.getInstance() != null) {
                    OtomatikKurulum.getInstance().tick();
                }

                // Everything below needs both a world and a player; returning here also freezes
                // tickSayaci.
                if (client.field_1687 == null || client.field_1724 == null) return;
                
                ayarYoneticisi.configKontrolEt();

                // The consent screen comes first; the tutorial condition below also needs
                // isVeriIzniSoruldu, so the two screens never both open in the same tick, and each
                // opens only while field_1755 is null.
                if (ayarYoneticisi.configYuklendi() && !ayarYoneticisi.getAyarlar().isVeriIzniSoruldu()) {
                    if (client.field_1755 == null) {
                        client.method_1507(new VeriOnayEkrani(null, true)); 
                    }
                }

                if (ayarYoneticisi.configYuklendi() && ayarYoneticisi.getAyarlar().isVeriIzniSoruldu() && !ayarYoneticisi.getGlobalAyarlar().isTutorialGorundu()) {
                    if (client.field_1755 == null) {
                        client.method_1507(new TutorialEkrani(null));
                    }
                }

                DusmanTespitKeybind.kontrol(client);
                OtomatikKurulumKeybind.kontrol(client);

                oyuncuTespit.kuyrukIsle(client);
                oyuncuTespit.tick(client);
                OyuncuUlusCozumleyici.tick();
                KusatmaScoreboardOkuyucu.tick();
                SiegeWarVeriGonderici.tick();

                // The check runs before the increment. The first refresh fires on the 2401st
                // counted tick, when the counter reads 2400; it is then reset to 0 and incremented
                // to 1, and later refreshes come every 2400 counted ticks.
                if (tickSayaci >= GUNCELLEME_SURESI) {
                    oyuncuTespit.uluslarıGuncelle(client);
                    tickSayaci = 0;
                }
                tickSayaci++;
            });

        } catch (Exception e) {
            LOGGER.error("Mod yuklenirken hata olustu", e);
            modAktif = false;
        }
    }

    public static TownyUtils getInstance() {
        return instance;
    }

    public boolean isModAktif() {
        return modAktif;
    }

    public AyarYoneticisi getAyarYoneticisi() {
        // Returns null while the mod is inactive, which is why TutorialEkrani checks it before
        // saving.
        if (!modAktif) return null;
        return ayarYoneticisi;
    }

    public DiplomatikOyuncuTespit getOyuncuTespit() {
        if (!modAktif) return null;
        return oyuncuTespit;
    }

    /**
     * Unlike the two getters above, this ignores modAktif and returns whatever startup assigned.
     */
    public VeriToplayici getVeriToplayici() {
        return veriToplayici;
    }
}
