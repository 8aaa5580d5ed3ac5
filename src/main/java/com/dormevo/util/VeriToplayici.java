package com.dormevo.util;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * Collects the server's chat reply to a Towny command for a short window after
 * toplamayiBaslat and sends each non-blank line of the server's, with the command, to the data server.
 * Sending is left to SiegeWarVeriGonderici.jsonGonder, which checks data sharing and the address.
 */
public class VeriToplayici {

    // Komuttan sonra yanıt satırlarının toplandığı süre
    private static final long TOPLAMA_SURESI_MS = 3000;
    private static final Pattern RENK_KODU = Pattern.compile("§.");

    private volatile String aktifKomut = null;
    private volatile long bitisZamani = 0;

    /**
     * Komut için toplama penceresini açar. Yeni bir komut öncekinin penceresini değiştirir.
     */
    public void toplamayiBaslat(String komut) {
        aktifKomut = komut;
        bitisZamani = System.currentTimeMillis() + TOPLAMA_SURESI_MS;
    }

    public boolean isToplaniyor() {
        return aktifKomut != null && System.currentTimeMillis() < bitisZamani;
    }

    /**
     * Toplama sürerken gelen her sohbet satırı için çağrılır.
     */
    public void townyYanitiIsle(String mesaj) {
        // Renk kodlarını temizle, boş satırları ve modun kendi satırlarını atla
        String satir = RENK_KODU.matcher(mesaj).replaceAll("").trim();
        if (satir.isEmpty() || satir.startsWith("[TownyUtils]")) return;

        JsonObject veri = new JsonObject();
        veri.addProperty("komut", aktifKomut);
        veri.addProperty("satir", satir);
        SiegeWarVeriGonderici.jsonGonder("/towny", veri);
    }
}
