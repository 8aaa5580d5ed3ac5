/*
 * Keeps per-town siege kill/death statistics in memory and stores them as pretty-printed JSON in
 * the config directory. Beside the JSON goes a .sig file holding a salted SHA-256 hex of that
 * JSON. yukle replaces VERI wholesale, so anything recorded before it runs is lost. A missing or
 * mismatched signature, or a parse failure, resets and immediately saves the stats. The record
 * methods update VERI and call kaydetGecikmeli, which writes only when more than 5 s have passed
 * since the last save. Updates inside that window stay unsaved until a later call. dedupKontrol is
 * a separate gate callers can use to drop repeated events.
 */
package com.dormevo.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KusatmaIstatisikleri {

    private static final Logger LOGGER = LoggerFactory.getLogger("TownyUtils-SiegewarStats");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File KAYIT_DOSYASI = new File(FabricLoader.getInstance().getConfigDir().toFile(), "townyutils_siegewar.json");

    // Deduplikasyon: aynı olayın kısa süre içinde tekrar istatistiklere yazılmasını önler.
    // 5 saniyelik deduplikasyon penceresi
    private static final long DEDUP_PENCERE_MS = 5000;
    /**
     * Maps a dedup key to the time in ms when it was last accepted.
     */
    private static final ConcurrentHashMap<String, Long> DEDUP_CACHE = new ConcurrentHashMap<>();

    /**
     * Deduplikasyon anahtarı üretir ve zaten yazıldı mı kontrol eder.
     * Aynı kasaba + saldıran + kurban için 5 saniye içinde tekrar yazmaz.
     */
    public static boolean dedupKontrol(String town, String attacker, String victim) {
        // Lower-casing merges case variants: ("Ankara","Ali","Veli") and ("ankara","ALI","veli")
        // both give "ankara|ali|veli". A null part becomes the text "null".
        String key = (town + "|" + attacker + "|" + victim).toLowerCase();
        long simdi = System.currentTimeMillis();

        // Eski kayıtları temizle (bellek sızıntısını önle)
        if (Math.random() < 0.05) { // %5 ihtimalle temizle (performansı etkilemesin)
            // On about 5% of calls, entries older than twice the window (10 s) are removed.
            // Between such calls the map can keep stale keys, which is harmless because the window
            // check below ignores them.
            DEDUP_CACHE.entrySet().removeIf(entry -> simdi - entry.getValue() > DEDUP_PENCERE_MS * 2);
        }

        Long sonKayit = DEDUP_CACHE.get(key);
        // With an accepted call at t=0, a call at t=3000 returns false without refreshing the
        // stamp. A call at t=5000 returns true, because 5000-0 is not below 5000. The window
        // therefore counts from the last accepted event.
        if (sonKayit != null && (simdi - sonKayit) < DEDUP_PENCERE_MS) {
            return false; // false dönerse kayıt yapılmamalı
        }

        DEDUP_CACHE.put(key, simdi);
        return true; // true dönerse kayıt yapılabilir
    }

    public static class OyuncuSkor {
        public int kills = 0;
        public int deaths = 0;
        public String isim;
        public String role; // "kusatmaci" veya "savunucu"

        public OyuncuSkor(String isim) {
            this.isim = isim;
        }

        public double getKDOrani() {
            // With zero deaths the kill count itself is returned, so 4 kills and 0 deaths gives
            // 4.0.
            if (deaths == 0) return kills;
            return (double) kills / deaths;
        }
    }

    public static class VeriPaketi {
        // town -> ("isim_rol" -> OyuncuSkor)
        public Map<String, Map<String, OyuncuSkor>> kasabaTablolari = new HashMap<>();
        // Kendi ittifakımızın kill/death'leri (kasaba bazında)
        public Map<String, OyuncuSkor> kendiSkorlarimiz = new HashMap<>(); // town -> OyuncuSkor
        // Kendi tarafımızın kasaba bazındaki rolü ("kusatmaci" veya "savunucu")
        public Map<String, String> kasabaTaraflarimiz = new HashMap<>(); // town -> role
    }

    /**
     * Every method reads through this static field, so when yukle or sifirla replaces it, later
     * calls see the new package.
     */
    private static VeriPaketi VERI = new VeriPaketi();
    /**
     * Starting at 0 makes the first kaydetGecikmeli call save immediately.
     */
    private static long sonKayitZamani = 0;
    private static final long KAYIT_GECIKMESI_MS = 5000;

    private static final String GIZLI_TUZLAMA = "SIEGEWAR_SALT_PLACEHOLDER";

    private static String hashHesapla(String icerik) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The salt is appended after the content and both are hashed as UTF-8. Each byte
            // becomes two lowercase hex digits, giving 64 characters.
            byte[] hashBytes = md.digest((icerik + GIZLI_TUZLAMA).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void yukle() {
        // With no file, VERI stays as it is and nothing is written.
        if (!KAYIT_DOSYASI.exists()) return;
        try {
            String json = Files.readString(KAYIT_DOSYASI.toPath(), StandardCharsets.UTF_8);

            File sigDosyasi = new File(KAYIT_DOSYASI.getParentFile(), "townyutils_siegewar.sig");
            boolean dogrulanmis = false;

            if (sigDosyasi.exists()) {
                String kayitliHash = Files.readString(sigDosyasi.toPath(), StandardCharsets.UTF_8).trim();
                // Both sides hash the trimmed JSON, matching kaydet, so added leading or trailing
                // whitespace alone does not cause a mismatch.
                String gercekHash = hashHesapla(json.trim());
                if (kayitliHash.equals(gercekHash)) {
                    dogrulanmis = true;
                }
            }

            if (!dogrulanmis) {
                LOGGER.warn("[SiegeWar] UYARI: townyutils_siegewar.json dosyası dışarıdan değiştirilmiş (Hile Koruması)! İstatistikler sıfırlanıyor...");
                // sifirla writes a fresh empty JSON and a matching sig, overwriting the rejected
                // files.
                sifirla();
                return;
            }

            Type type = new TypeToken<VeriPaketi>(){}.getType();
            // A null parse result keeps the current VERI.
            VeriPaketi yuklenen = GSON.fromJson(json, type);
            if (yuklenen != null) {
                VERI = yuklenen;
                LOGGER.info("[SiegeWar] Yerel istatistikler yüklendi ({} kuşatma).", VERI.kasabaTablolari.size());
            }
        } catch (Exception e) {
            LOGGER.error("SiegeWar istatistikleri yüklenirken hata oluştu! Dosya bozuk olabilir, sıfırlanıyor.", e);
            sifirla();
        }
    }

    public static void kaydet() {
        try {
            String json = GSON.toJson(VERI);
            // The JSON is written before the sig, and sonKayitZamani is set only after both writes
            // succeed. After a failure, the next record call tries to save again at once.
            Files.writeString(KAYIT_DOSYASI.toPath(), json, StandardCharsets.UTF_8);

            String hash = hashHesapla(json.trim());
            File sigDosyasi = new File(KAYIT_DOSYASI.getParentFile(), "townyutils_siegewar.sig");
            Files.writeString(sigDosyasi.toPath(), hash, StandardCharsets.UTF_8);

            sonKayitZamani = System.currentTimeMillis();
        } catch (Exception e) {
            LOGGER.error("SiegeWar istatistikleri kaydedilirken hata oluştu!", e);
        }
    }

    public static void kaydetGecikmeli() {
        // The test is strictly greater than, so a call exactly 5000 ms after the last save does
        // not write.
        if (System.currentTimeMillis() - sonKayitZamani > KAYIT_GECIKMESI_MS) {
            kaydet();
        }
    }

    public static void sifirla() {
        VERI = new VeriPaketi();
        kaydet();
    }

    // ========== RAKİP OYUNCU İSTATİSTİKLERİ ==========

    // Anahtar formatı: "isim_rol"
    public static void oyuncuKilled(String town, String isim, String role) {
        if (town == null || town.isEmpty() || isim == null || isim.isEmpty()) return;
        // The map key uses role as given, but the stored role is lower-cased. "Ali" with
        // "Kusatmaci" and "Ali" with "kusatmaci" become two entries, both with role "kusatmaci".
        // role is not checked and must be non-null.
        OyuncuSkor skor = VERI.kasabaTablolari
                .computeIfAbsent(town, k -> new HashMap<>())
                .computeIfAbsent(isim + "_" + role, k -> new OyuncuSkor(isim));
        skor.kills++;
        skor.role = role.toLowerCase();
        kaydetGecikmeli();
    }

    public static void oyuncuDied(String town, String isim, String role) {
        if (town == null || town.isEmpty() || isim == null || isim.isEmpty()) return;
        // Same keying as oyuncuKilled, so a player's kills and deaths under the same role share
        // one OyuncuSkor.
        OyuncuSkor skor = VERI.kasabaTablolari
                .computeIfAbsent(town, k -> new HashMap<>())
                .computeIfAbsent(isim + "_" + role, k -> new OyuncuSkor(isim));
        skor.deaths++;
        skor.role = role.toLowerCase();
        kaydetGecikmeli();
    }

    // ========== KENDİ İTTİFAKIMIZIN İSTATİSTİKLERİ ==========

    public static void kendiKillEkle(String town) {
        if (town == null || town.isEmpty()) return;
        // Own scores are one entry per town, always named "Ben".
        VERI.kendiSkorlarimiz.computeIfAbsent(town, k -> new OyuncuSkor("Ben")).kills++;
        kaydetGecikmeli();
    }

    public static void kendiDeathEkle(String town) {
        if (town == null || town.isEmpty()) return;
        VERI.kendiSkorlarimiz.computeIfAbsent(town, k -> new OyuncuSkor("Ben")).deaths++;
        kaydetGecikmeli();
    }

    public static OyuncuSkor getKendiSkor(String town) {
        return VERI.kendiSkorlarimiz.get(town);
    }

    public static void setKendiTarafimiz(String town, String role) {
        if (town == null || town.isEmpty()) return;
        // role is lower-cased so the "kusatmaci"/"savunucu" comparisons elsewhere match. It must
        // be non-null.
        VERI.kasabaTaraflarimiz.put(town, role.toLowerCase());
        kaydetGecikmeli();
    }

    public static String getKendiTarafimiz(String town) {
        return VERI.kasabaTaraflarimiz.get(town);
    }

    // ========== TOPLULAŞTIRILMIŞ İSTATİSTİK ÇEKME ==========

    // Kuşatan tarafın toplam kill/death sayısı
    public static int[] getKusatanKD(String town) {
        // Returns {kills, deaths}. A null or unknown town yields {0, 0}. Entries whose role is
        // neither of the two names are counted in neither side.
        if (town == null || !VERI.kasabaTablolari.containsKey(town)) return new int[]{0, 0};
        int kills = 0, deaths = 0;
        for (OyuncuSkor skor : VERI.kasabaTablolari.get(town).values()) {
            // Kuşatan taraf = "kusatmaci" rolü olan oyuncular
            if ("kusatmaci".equals(skor.role)) {
                kills += skor.kills;
                deaths += skor.deaths;
            }
        }
        return new int[]{kills, deaths};
    }

    public static int[] getSavunanKD(String town) {
        if (town == null || !VERI.kasabaTablolari.containsKey(town)) return new int[]{0, 0};
        int kills = 0, deaths = 0;
        for (OyuncuSkor skor : VERI.kasabaTablolari.get(town).values()) {
            // Savunan taraf = "savunucu" rolü olan oyuncular
            if ("savunucu".equals(skor.role)) {
                kills += skor.kills;
                deaths += skor.deaths;
            }
        }
        return new int[]{kills, deaths};
    }

    // Kayıtlı kasaba listesi
    public static List<String> getAktifKasabalar() {
        // Returns a new list, so changing it does not touch the stored tables.
        return new ArrayList<>(VERI.kasabaTablolari.keySet());
    }

    // Oyuncuları kill sayısına (çok olan önde), eşitlikte death sayısına (az olan önde) göre sıralar
    public static List<OyuncuSkor> getSiralama(String town) {
        if (town == null || !VERI.kasabaTablolari.containsKey(town)) return new ArrayList<>();
        List<OyuncuSkor> liste = new ArrayList<>(VERI.kasabaTablolari.get(town).values());
        // A(5 kills, 2 deaths), B(5, 1) and C(7, 9) sort as C, B, A.
        liste.sort((a, b) -> {
            int killCompare = Integer.compare(b.kills, a.kills);
            if (killCompare != 0) return killCompare;
            return Integer.compare(a.deaths, b.deaths);
        });
        return liste;
    }
}
