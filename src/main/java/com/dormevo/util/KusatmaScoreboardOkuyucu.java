/*
 * Reads the sidebar scoreboard on every 40th tick() call to learn which nation besieges a town and
 * which defends it. The pair is cached per town and sent through SiegeWarVeriGonderici whenever it
 * changes. When a town's pair is unknown, autoHudCalistir sends "sw hud <town>" at most once per
 * 30 s per town and remembers that town. The next read that finds the town's pair sends the same
 * command again to close the HUD. All state is static and shared; cacheSifirla clears the cache
 * and last-read values, but not the cooldowns or the pending auto-opened town.
 */
package com.dormevo.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KusatmaScoreboardOkuyucu {

    private static final Logger LOGGER = LoggerFactory.getLogger("TownyUtils-ScoreboardOkuyucu");

    /**
     * Keys are town names exactly as parsed from the sidebar title, with case preserved.
     */
    private static final Map<String, KusatmaBilgisi> kusatmaCache = new ConcurrentHashMap<>();
    private static final Map<String, Long> hudKomutCooldown = new ConcurrentHashMap<>();
    private static final long KOMUT_COOLDOWN_MS = 30000;

    /**
     * This is a single slot: a later autoHudCalistir call for another town overwrites it, so only
     * the latest town is closed automatically.
     */
    private static String otomatikAcilanKusatma = null;

    private static String sonKusatanUlus = null;
    private static String sonSavunanUlus = null;
    private static String sonKasabaAdi = null;

    private static int tickSayaci = 0;
    // Her 40 tick'te bir okuma
    private static final int OKUMA_PERIYODU = 40;
    private static int debugTickSayaci = 0;
    private static final int DEBUG_PERIYODU = 100;

    public static void autoHudCalistir(String kasabaAdi) {
        if (kasabaAdi == null || kasabaAdi.isEmpty()) return;
        // Skipped when the town's pair is known, or when the last sidebar read named no town.
        if (getKusatmaBilgisi(kasabaAdi) != null) return;

        Long sonCalisma = hudKomutCooldown.get(kasabaAdi);
        long simdi = System.currentTimeMillis();
        // If the command was sent at t=0, a call at t=29999 returns here and a call at t=30000
        // sends it again.
        if (sonCalisma != null && (simdi - sonCalisma) < KOMUT_COOLDOWN_MS) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;

        class_634 handler = client.method_1562();
        if (handler == null) return;

        // The cooldown is stamped before the command is sent, so repeated calls in the same moment
        // send it only once.
        hudKomutCooldown.put(kasabaAdi, simdi);
        otomatikAcilanKusatma = kasabaAdi;
        handler.method_45730("sw hud " + kasabaAdi);
        LOGGER.info("[Scoreboard] /sw hud {} otomatik çalıştırıldı", kasabaAdi);
    }

    public static void tick() {
        tickSayaci++;
        debugTickSayaci++;

        if (tickSayaci >= OKUMA_PERIYODU) {
            tickSayaci = 0;
            scoreboardOku();
        }

        // This counter only counts up and wraps here; no other code in this class reads it.
        if (debugTickSayaci >= DEBUG_PERIYODU) {
            debugTickSayaci = 0;
        }
    }

    private static void scoreboardOku() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;

        class_269 scoreboard = client.field_1687.method_8428();
        if (scoreboard == null) return;

        class_266 objective =
                scoreboard.method_1189(class_8646.field_45157);
        if (objective == null) return;

        String baslik = objective.method_1114().getString().trim();

        String kasabaAdi = null;
        String kusatanUlus = null;
        String savunanUlus = null;

        // If several lines carry the same prefix, the last one scanned wins.
        for (class_9011 entry : scoreboard.method_1184(objective)) {
            String satir;

            // Satırın görünen adı varsa onu kullan
            if (entry.comp_2129() != null) {
                satir = entry.comp_2129().getString().trim();
            } else {
                // Yoksa takım önek/sonekiyle süslenmiş sahip adını kullan
                class_268 team = scoreboard.method_1164(entry.comp_2127());
                if (team != null) {
                    satir = team.method_1198(class_2561.method_43470(entry.comp_2127())).getString().trim();
                } else {
                    satir = entry.comp_2127().trim();
                }
            }

            // Formatting codes are stripped before the prefix tests. For example, "§cKUS: §fA"
            // becomes "KUS: A".
            satir = temizle(satir);

            // Kuşatan ulus
            if (satir.startsWith("KUS:") || satir.startsWith("KUŞ:")) {
                // "KUŞ:" is also four characters, so substring(4) works for both prefixes: "KUŞ:
                // Osmanli" gives "Osmanli".
                kusatanUlus = satir.substring(4).trim();
            }
            // Savunan ulus
            else if (satir.startsWith("SAV:") || satir.startsWith("SVN:")) {
                savunanUlus = satir.substring(4).trim();
            }
        }

        // Başlık "<kasaba> Kuşat..." biçimindeyse kasaba adını ayıkla
        String temizBaslik = temizle(baslik);
        if (temizBaslik.contains("Kuşat") || temizBaslik.contains("Kusat")) {
            // "Ankara Kuşatması" splits on the whitespace before "Kuşat" into ["Ankara", "ması"],
            // and the first part becomes the town name.
            String[] parcalar = temizBaslik.split("\\s+Ku[sş]at");
            if (parcalar.length > 0 && !parcalar[0].isEmpty()) {
                kasabaAdi = parcalar[0].trim();
            }
        }

        // Both nations must be found. sonKasabaAdi is set even when it is null, and a null town is
        // what makes getKusatmaBilgisi fall back to this pair.
        if (kusatanUlus != null && savunanUlus != null) {
            sonKusatanUlus = kusatanUlus;
            sonSavunanUlus = savunanUlus;
            sonKasabaAdi = kasabaAdi;

            // Kasaba adı yoksa yalnızca son okunan uluslar saklanır
            if (kasabaAdi != null && !kasabaAdi.isEmpty()) {
                KusatmaBilgisi bilgi = new KusatmaBilgisi(kusatanUlus, savunanUlus);
                KusatmaBilgisi eskiBilgi = kusatmaCache.get(kasabaAdi);

                // KusatmaBilgisi equality compares both names, so re-reading an unchanged pair
                // neither logs nor sends again.
                if (eskiBilgi == null || !eskiBilgi.equals(bilgi)) {
                    kusatmaCache.put(kasabaAdi, bilgi);
                    LOGGER.info("[Scoreboard] Kuşatma tespit edildi: {} — KUS: {}, SVN: {}", kasabaAdi, kusatanUlus, savunanUlus);
                    SiegeWarVeriGonderici.sendSiegeInfo(kasabaAdi, kusatanUlus, savunanUlus);
                }

                // Otomatik açılan HUD'u komutu tekrar göndererek kapat
                if (kasabaAdi.equalsIgnoreCase(otomatikAcilanKusatma)) {
                    otomatikAcilanKusatma = null;
                    if (client.method_1562() != null) {
                        client.method_1562().method_45730("sw hud " + kasabaAdi);
                        LOGGER.info("[Scoreboard] /sw hud {} veri alındıktan sonra otomatik kapatıldı.", kasabaAdi);
                    }
                }
            }
        }
    }

    private static String temizle(String s) {
        if (s == null) return "";
        return s.replaceAll("§[0-9a-fk-or]", "").trim();
    }

    /**
     * Kasabanın kuşatma bilgisini döndürür.
     */
    public static KusatmaBilgisi getKusatmaBilgisi(String kasabaAdi) {
        if (kasabaAdi == null) return null;
        KusatmaBilgisi bilgi = kusatmaCache.get(kasabaAdi);
        if (bilgi != null) return bilgi;
        // Case-insensitive fallback: cache'deki keyle büyük/küçük harf farkı olabilir
        for (Map.Entry<String, KusatmaBilgisi> e : kusatmaCache.entrySet()) {
            // Linear scan that returns the first key matching case-insensitively.
            if (e.getKey().equalsIgnoreCase(kasabaAdi)) return e.getValue();
        }
        // Cache'te yoksa son okunan ulusları döndür. Only a pair read with no town in the title
        // counts: a pair read under a town's name belongs to that town alone.
        if (sonKasabaAdi == null && sonKusatanUlus != null && sonSavunanUlus != null) {
            return new KusatmaBilgisi(sonKusatanUlus, sonSavunanUlus);
        }
        return null;
    }

    /**
     * victimRole "kusatmaci" ise:
     *   isAttacker=true  -> savunanUlus
     *   isAttacker=false -> kusatanUlus
     * victimRole "savunucu" ise tersine.
     */
    public static String oyuncuUlusunuBelirle(String kasabaAdi, String victimRole, boolean isAttacker) {
        KusatmaBilgisi bilgi = getKusatmaBilgisi(kasabaAdi);
        if (bilgi == null) return null;

        // Only the exact lower-case role names match, as stored by KusatmaIstatisikleri. Any other
        // role, including null, returns null.
        if ("kusatmaci".equals(victimRole)) {
            return isAttacker ? bilgi.savunanUlus : bilgi.kusatanUlus;
        } else if ("savunucu".equals(victimRole)) {
            return isAttacker ? bilgi.kusatanUlus : bilgi.savunanUlus;
        }
        return null;
    }

    public static void cacheSifirla() {
        kusatmaCache.clear();
        sonKusatanUlus = null;
        sonSavunanUlus = null;
        sonKasabaAdi = null;
    }

    public static class KusatmaBilgisi {
        public final String kusatanUlus;
        public final String savunanUlus;

        public KusatmaBilgisi(String kusatanUlus, String savunanUlus) {
            this.kusatanUlus = kusatanUlus;
            this.savunanUlus = savunanUlus;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof KusatmaBilgisi b)) return false;
            // Both fields are non-null when the pair comes from scoreboardOku, which builds it
            // only after finding both nations.
            return kusatanUlus.equals(b.kusatanUlus) && savunanUlus.equals(b.savunanUlus);
        }

        @Override
        public int hashCode() {
            return kusatanUlus.hashCode() * 31 + savunanUlus.hashCode();
        }
    }
}
