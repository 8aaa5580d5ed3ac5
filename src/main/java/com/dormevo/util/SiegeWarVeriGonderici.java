package com.dormevo.util;

import com.dormevo.AyarYoneticisi;
import com.dormevo.TownyUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends siege data (siege sides and kills) to the data server set in the global settings.
 *
 * Kills are held in a pending list until both players' nations are known or ULUS_BEKLEME_MS has
 * passed; tick() checks them. Nothing is sent unless the siege module and data sharing are both
 * on and a server address is set, checked again at the time of sending.
 */
public class SiegeWarVeriGonderici {

    private static final Logger LOGGER = LoggerFactory.getLogger("TownyUtils-VeriGonderici");

    // Ulus tespiti için en fazla bu kadar beklenir, sonra eldeki bilgiyle gönderilir
    private static final long ULUS_BEKLEME_MS = 10000;
    private static final Duration ZAMAN_ASIMI = Duration.ofSeconds(10);

    private static final Queue<BekleyenKill> bekleyenKiller = new ConcurrentLinkedQueue<>();

    // İlk gönderimde oluşturulur, hiç gönderim yoksa thread açılmaz
    private static HttpClient httpIstemci;

    private static class BekleyenKill {
        final String kasaba;
        final String saldiran;
        final String kurban;
        final String kurbanRol;
        final boolean benKatildim;
        final long zaman;

        BekleyenKill(String kasaba, String saldiran, String kurban, String kurbanRol, boolean benKatildim) {
            this.kasaba = kasaba;
            this.saldiran = saldiran;
            this.kurban = kurban;
            this.kurbanRol = kurbanRol;
            this.benKatildim = benKatildim;
            this.zaman = System.currentTimeMillis();
        }
    }

    /**
     * Kasabanın kuşatan ve savunan ulusunu gönderir.
     */
    public static void sendSiegeInfo(String kasaba, String kusatanUlus, String savunanUlus) {
        if (!siegeGonderimAcik()) return;

        JsonObject veri = new JsonObject();
        veri.addProperty("kasaba", kasaba);
        veri.addProperty("kusatanUlus", kusatanUlus);
        veri.addProperty("savunanUlus", savunanUlus);
        jsonGonder("/siege", veri);
    }

    /**
     * Kill'i bekleme listesine alır; iki ulus da bilinince ya da bekleme süresi dolunca tick()
     * tarafından bir kez gönderilir.
     */
    public static void killEventAyarla(String kasaba, String attacker, String victim, String victimRole, String myName) {
        // Gönderim kapalıysa bekletmeye gerek yok
        if (!siegeGonderimAcik()) return;

        boolean benKatildim = myName != null
                && (myName.equalsIgnoreCase(attacker) || myName.equalsIgnoreCase(victim));
        bekleyenKiller.offer(new BekleyenKill(kasaba, attacker, victim, victimRole, benKatildim));
        LOGGER.debug("[VeriGonderici] Kill bekletiliyor: {} -> {} ({})", attacker, victim, kasaba);
    }

    /**
     * Her client tick'inde çağrılır. Hazır olan bekleyen kill'leri gönderir.
     */
    public static void tick() {
        if (bekleyenKiller.isEmpty()) return;

        // Modül veya paylaşım kapandıysa bekleyenler atılır
        if (!siegeGonderimAcik()) {
            bekleyenKiller.clear();
            return;
        }

        long simdi = System.currentTimeMillis();
        Iterator<BekleyenKill> it = bekleyenKiller.iterator();
        while (it.hasNext()) {
            BekleyenKill kill = it.next();
            boolean sureDoldu = simdi - kill.zaman >= ULUS_BEKLEME_MS;

            // Süre dolduysa süresi geçmiş /res kaydı da kabul edilir
            String saldiranUlus = ulusBul(kill, kill.saldiran, true, sureDoldu);
            String kurbanUlus = ulusBul(kill, kill.kurban, false, sureDoldu);
            if (!sureDoldu && (saldiranUlus == null || kurbanUlus == null)) continue;

            it.remove();
            killGonder(kill, saldiranUlus, kurbanUlus);
        }
    }

    /**
     * Önce /res önbelleği, yoksa scoreboard'daki kuşatma tarafları. Null dönebilir.
     */
    private static String ulusBul(BekleyenKill kill, String oyuncu, boolean saldiranMi, boolean sonBilinen) {
        String ulus = sonBilinen
                ? OyuncuUlusCozumleyici.ulusAlSonBilinen(oyuncu)
                : OyuncuUlusCozumleyici.ulusAl(oyuncu);
        if (ulus == null) {
            ulus = KusatmaScoreboardOkuyucu.oyuncuUlusunuBelirle(kill.kasaba, kill.kurbanRol, saldiranMi);
        }
        return ulus;
    }

    private static void killGonder(BekleyenKill kill, String saldiranUlus, String kurbanUlus) {
        JsonObject veri = new JsonObject();
        veri.addProperty("kasaba", kill.kasaba);
        veri.addProperty("saldiran", kill.saldiran);
        veri.addProperty("kurban", kill.kurban);
        veri.addProperty("saldiranUlus", saldiranUlus);
        veri.addProperty("kurbanUlus", kurbanUlus);
        veri.addProperty("kurbanRol", kill.kurbanRol);
        veri.addProperty("benKatildim", kill.benKatildim);
        jsonGonder("/kill", veri);
    }

    // ===== ORTAK GÖNDERİM (VeriToplayici da kullanır) =====

    /**
     * Paylaşım bu sunucu için açık ve adres ayarlıysa veriyi, başına "sunucu" eklenmiş olarak,
     * <adres><yol> adresine asenkron JSON POST eder. Hata oyuna yansımaz, yalnızca loglanır.
     */
    static void jsonGonder(String yol, JsonObject veri) {
        try {
            AyarYoneticisi yonetici = yonetici();
            String adres = gonderimAdresi(yonetici);
            if (adres == null) return;

            // "sunucu" ilk alan olsun diye yeni nesneye kopyalanır
            JsonObject govde = new JsonObject();
            govde.addProperty("sunucu", yonetici.getMevcutSunucuAdi());
            for (Map.Entry<String, JsonElement> alan : veri.entrySet()) {
                govde.add(alan.getKey(), alan.getValue());
            }

            HttpRequest istek = HttpRequest.newBuilder(URI.create(adres + yol))
                    .timeout(ZAMAN_ASIMI)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(govde.toString(), StandardCharsets.UTF_8))
                    .build();

            istemci().sendAsync(istek, HttpResponse.BodyHandlers.discarding())
                    .whenComplete((yanit, hata) -> {
                        if (hata != null) {
                            LOGGER.debug("[VeriGonderici] {} gönderilemedi: {}", yol, hata.toString());
                        } else if (yanit.statusCode() / 100 != 2) {
                            LOGGER.debug("[VeriGonderici] {} yanıtı: HTTP {}", yol, yanit.statusCode());
                        }
                    });
        } catch (Exception e) {
            // Geçersiz adres vb.
            LOGGER.warn("[VeriGonderici] {} gönderilemedi: {}", yol, e.toString());
        }
    }

    private static synchronized HttpClient istemci() {
        if (httpIstemci == null) {
            httpIstemci = HttpClient.newBuilder().connectTimeout(ZAMAN_ASIMI).build();
        }
        return httpIstemci;
    }

    private static AyarYoneticisi yonetici() {
        TownyUtils mod = TownyUtils.getInstance();
        return mod == null ? null : mod.getAyarYoneticisi();
    }

    /**
     * Paylaşım açık ve adres ayarlıysa sonunda "/" olmayan temel adresi, değilse null döner.
     */
    private static String gonderimAdresi(AyarYoneticisi yonetici) {
        if (yonetici == null || !yonetici.getAyarlar().isVeriPaylasimi()) return null;
        String adres = yonetici.getGlobalAyarlar().getVeriSunucusuAdresi();
        if (adres == null) return null;
        adres = adres.trim();
        while (adres.endsWith("/")) adres = adres.substring(0, adres.length() - 1);
        return adres.isEmpty() ? null : adres;
    }

    private static boolean siegeGonderimAcik() {
        AyarYoneticisi yonetici = yonetici();
        return yonetici != null
                && yonetici.getAyarlar().isSiegewarAktif()
                && gonderimAdresi(yonetici) != null;
    }
}
