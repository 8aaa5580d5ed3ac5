package com.dormevo.util;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_310;
import net.minecraft.class_634;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oyuncu → Ulus eşleştirici (Asenkron /res Sorgulayıcı).
 *
 * Tab listesinde ulus bilgisi olmadan çalışır; bunun yerine
 * Towny'nin /res <oyuncu> komutunu arka planda gönderip chat
 * mesajından "Ülke:" / "Nation:" satırını yakalayarak ulus tespit eder.
 *
 * Çalışma mantığı:
 *  1. sorgulaEkle() ile kuyruğa oyuncu eklenir.
 *  2. tick() her client tick'inde çağrılır; her 40 tick'te bir kuyruk kontrol edilir.
 *  3. Yeni bekleyen sorgu varsa /res <oyuncu> gönderilir.
 *  4. Chat mesajı (cevapIsle) içinde "Ülke:" / "Nation:" satırı tespit
 *     edilirse ulus önbelleğe kaydedilir.
 *  5. Yanıt gelmezse (60 tick = ~3 sn) timeout yapılır, diğer sorguya geçilir.
 */
public class OyuncuUlusCozumleyici {

    private static final Logger LOGGER = LoggerFactory.getLogger("TownyUtils-UlusCozumleyici");

    // ===== ÖNBELLEK =====
    // Oyuncu adı (küçük harf) → UlusBilgisi
    private static final Map<String, UlusBilgisi> oyuncuUlusCache = new ConcurrentHashMap<>();
    // Sorgu kuyruğu
    private static final Queue<String> bekleyenSorgular = new ConcurrentLinkedQueue<>();

    // ===== DURUM =====
    private static boolean komutCevapBekleniyor = false;
    private static String aktifOyuncu = null;        // Şu an sorgulanan
    private static int beklemeSayaci = 0;             // Timeout sayacı (tick)
    private static final int MAKSIMUM_BEKLEME = 60;   // 3 sn (60 * 50ms tick)

    // ===== TİMING =====
    private static int tickSayaci = 0;
    private static final int SORGU_PERIYODU = 40;     // Her 2 saniyede bir yeni sorgu
    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    private static final long CACHE_TTL_MS = 10 * 60 * 1000L; // 10 dakika cache

    private static class UlusBilgisi {
        final String ulus;
        final long zaman;
        UlusBilgisi(String ulus, long zaman) {
            this.ulus = ulus;
            this.zaman = zaman;
        }
        boolean suresiDolduMu() {
            // An entry exactly 600000 ms old still counts as valid; it expires only past that.
            return System.currentTimeMillis() - zaman > CACHE_TTL_MS;
        }
    }

    /**
     * Sorgulanacak oyunculara ekle. Zaten önbellekte varsa atla.
     */
    public static void sorgulaEkle(String... oyuncular) {
        for (String oyuncu : oyuncular) {
            if (oyuncu == null || oyuncu.isEmpty()) continue;
            UlusBilgisi mevcut = oyuncuUlusCache.get(oyuncu.toLowerCase());
            if (mevcut == null || mevcut.suresiDolduMu()) {
                // The duplicate check compares names as given, while the cache is keyed by lower
                // case.
                if (!bekleyenSorgular.contains(oyuncu)) {
                    bekleyenSorgular.offer(oyuncu);
                    LOGGER.debug("[UlusCozumleyici] Sorgu kuyruğuna eklendi: {}", oyuncu);
                }
            }
        }
    }

    /**
     * Her tick çağrılır.
     */
    public static void tick() {
        // Zaten bir komut bekleniyorsa timeout kontrolü
        if (komutCevapBekleniyor) {
            // tickSayaci does not advance while waiting, so after a 60-tick timeout up to 40 more
            // ticks pass before the next /res.
            beklemeSayaci++;
            if (beklemeSayaci >= MAKSIMUM_BEKLEME) {
                LOGGER.debug("[UlusCozumleyici] Timeout: {} için cevap gelmedi", aktifOyuncu);
                komutCevapBekleniyor = false;
                aktifOyuncu = null;
                beklemeSayaci = 0;
            }
            return;
        }

        // Sorgu periyodunu bekle (rate limiting)
        tickSayaci++;
        // At most one /res is sent per 40 ticks, about 2 s at 20 ticks per second.
        if (tickSayaci < SORGU_PERIYODU) return;
        tickSayaci = 0;

        // Eğer combat aktifse yeni bir sorgu baslatma
        if (combatAktif) {
            // The period counter is already reset, so a blocked try is retried only after another
            // 40 ticks.
            return;
        }

        sonrakiSorguyuCalistir();
    }

    private static boolean combatAktif = false;

    public static void setCombatAktif(boolean aktif) {
        combatAktif = aktif;
    }

    /**
     * Kuyruktaki bir sonraki oyuncu için /res komutu gönderir.
     */
    private static void sonrakiSorguyuCalistir() {
        // Checked before poll, so a player is not dropped from the queue while the client or
        // connection is missing.
        if (bekleyenSorgular.isEmpty()) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;
        class_634 handler = client.method_1562();
        if (handler == null) return;

        // Kuyruktan çek
        String oyuncu = bekleyenSorgular.poll();
        if (oyuncu == null) return;

        UlusBilgisi mevcut = oyuncuUlusCache.get(oyuncu.toLowerCase());
        // A reply may have been cached after queuing; the player is then dropped without a
        // command, and the next try waits a full period.
        if (mevcut != null && !mevcut.suresiDolduMu()) return;

        // State is set before sending so reply lines that arrive right after the command are
        // matched to this player.
        aktifOyuncu = oyuncu;
        komutCevapBekleniyor = true;
        beklemeSayaci = 0;

        // /res <oyuncu> komutunu sunucuya gönder
        handler.method_45730("res " + oyuncu);
        LOGGER.debug("[UlusCozumleyici] /res {} komutu gönderildi", oyuncu);
    }

    /**
     * Chat mesajı içinde /res cevabı var mı kontrol eder.
     *
     * @return true ise mesaj /res cevabının parçası (mesaj yutulmalı)
     */
    public static boolean cevapIsle(String mesaj) {
        if (!komutCevapBekleniyor || aktifOyuncu == null) return false;
        
        // Renk kodlarını temizle
        String temiz = mesaj.replaceAll("§[0-9a-fk-or]", "").trim();
        
        // Anlık sunucu engelleme veya komut hatası kontrolü
        if (temiz.toLowerCase().contains("savaş sırasında") && temiz.toLowerCase().contains("kullanamazsın")) {
            // A combat refusal from the server puts the player back in the queue and frees the
            // slot at once; returning false lets the refusal reach chat.
            LOGGER.debug("[UlusCozumleyici] Sunucu komutu engelledi (Combat). {} kuyruğa geri eklenecek.", aktifOyuncu);
            if (!bekleyenSorgular.contains(aktifOyuncu)) {
                bekleyenSorgular.offer(aktifOyuncu);
            }
            komutCevapBekleniyor = false;
            aktifOyuncu = null;
            beklemeSayaci = 0;
            return false;
        }

        // Towny /res çıktısının başlangıç satırını (.oOo.) tespit et
        // Satır başında renk kodu olabilir, bu yüzden temizlenmiş metin üzerinde kontrol ediyoruz
        if (temiz.contains(".oOo.")) {
            // Only a header that names the active player is swallowed; a header for anyone else is
            // shown and leaves the wait state unchanged.
            if (containsIgnoreCase(temiz, aktifOyuncu)) {
                LOGGER.debug("[UlusCozumleyici] /res cevabı başladı: {}", aktifOyuncu);
                return true;
            }
            return false;
        }

        // Ülke / Nation bilgisini yakalamaya çalış
        if (temiz.contains("Ülke:") || temiz.contains("Nation:")) {
            // If a line holds both labels, "Ülke:" wins.
            String anahtar = temiz.contains("Ülke:") ? "Ülke:" : "Nation:";
            int idx = temiz.indexOf(anahtar);
            
            if (idx >= 0) {
                String sonrasi = temiz.substring(idx + anahtar.length()).trim();
                
                // [ilerleme], Banka:, Bank: gibi bitiş eklerini temizle
                String ulus = sonrasi;
                int bracketIdx = sonrasi.indexOf('[');
                // A bracket at index 0 is kept, so only a suffix after the name is cut: "Ülke: Foo
                // [3/5]" gives "Foo [3/5]" and then "Foo".
                if (bracketIdx > 0) ulus = sonrasi.substring(0, bracketIdx).trim();
                
                int bankaIdx = ulus.indexOf("Banka:");
                if (bankaIdx > 0) ulus = ulus.substring(0, bankaIdx).trim();
                
                int bankIdx = ulus.indexOf("Bank:");
                if (bankIdx > 0) ulus = ulus.substring(0, bankIdx).trim();

                // An empty name is not cached, and the wait still ends only at the underscore line
                // or on timeout.
                if (!ulus.isEmpty()) {
                    oyuncuUlusCache.put(aktifOyuncu.toLowerCase(), new UlusBilgisi(ulus, System.currentTimeMillis()));
                    LOGGER.info("[UlusCozumleyici] {} → {} ulusu tespit edildi", aktifOyuncu, ulus);
                }
            }
            // The label line is swallowed even when no name could be cached.
            return true;
        }

        // /res cevabının bitişini tespit et
        if (temiz.contains(".oOo.") || temiz.contains("______________")) {
            // Ulus bulunamadı, bu oyuncunun ulusu yok veya satır yok
            if (oyuncuUlusCache.get(aktifOyuncu.toLowerCase()) == null) {
                LOGGER.debug("[UlusCozumleyici] {} için ulus bulunamadı (/res cevabında Ülke satırı yok)", aktifOyuncu);
            }
            komutCevapBekleniyor = false;
            aktifOyuncu = null;
            beklemeSayaci = 0;
            return true;
        }

        // Komut bekleniyorken gelen /res alt satırlarını (Kayıt, PvP vb.) yut.
        if (komutCevapBekleniyor && (mesaj.startsWith("§") || mesaj.startsWith(" |"))) {
             // Only colored or " |" lines with a known /res label are swallowed; other chat is
             // shown even during a wait.
             if (temiz.contains("Kayıt:") || temiz.contains("Kasaba:") || temiz.contains("Ülke:") || temiz.contains("PvP:") || 
                 temiz.contains("Banka:") || temiz.contains("İzin:") || temiz.contains("Son_aktifliği:") ||
                 temiz.contains("Nation:") || temiz.contains("Town:")) {
                  return true;
             }
        }

        // Diğer mesajlar yutulmaz
        return false;
    }

    private static boolean containsIgnoreCase(String kaynak, String aranan) {
        if (kaynak == null || aranan == null) return false;
        return kaynak.toLowerCase().contains(aranan.toLowerCase());
    }

    /**
     * Önbellekteki son bilinen ulusu süre kontrolü yapmadan döner.
     */
    public static String ulusAlSonBilinen(String oyuncu) {
        // Unlike ulusAl, this also returns expired entries.
        if (oyuncu == null) return null;
        UlusBilgisi bilgi = oyuncuUlusCache.get(oyuncu.toLowerCase());
        if (bilgi == null) return null;
        return bilgi.ulus;
    }

    /**
     * Belirli bir oyuncunun ulusunu döner (önbellekte varsa).
     * Null döner eğer henüz sorgulanmadıysa veya ulusu yoksa.
     */
    public static String ulusAl(String oyuncu) {
        if (oyuncu == null) return null;
        UlusBilgisi bilgi = oyuncuUlusCache.get(oyuncu.toLowerCase());
        if (bilgi == null || bilgi.suresiDolduMu()) return null;
        return bilgi.ulus;
    }

    /**
     * Oyuncunun ulusunu döner. Kayıt istenen zaman damgasından eskiyse null döner.
     */
    public static String ulusAl(String oyuncu, long minTimestamp) {
        if (oyuncu == null) return null;
        UlusBilgisi bilgi = oyuncuUlusCache.get(oyuncu.toLowerCase());
        if (bilgi == null || bilgi.suresiDolduMu()) return null;
        // minTimestamp is compared with the storage time in System.currentTimeMillis milliseconds.
        if (bilgi.zaman < minTimestamp) return null;
        return bilgi.ulus;
    }

    /**
     * Şu an bir /res komutunun cevabı bekleniyor mu?
     */
    public static boolean isKomutCevapBekleniyor() {
        return komutCevapBekleniyor;
    }

    /**
     * Önbelleği, kuyruğu ve durumu sıfırlar.
     */
    public static void cacheSifirla() {
        // This also drops any pending wait, so a late /res reply afterwards is not swallowed.
        oyuncuUlusCache.clear();
        bekleyenSorgular.clear();
        komutCevapBekleniyor = false;
        aktifOyuncu = null;
        beklemeSayaci = 0;
        tickSayaci = 0;
    }
}
