/*
 * Checks that the mod posts Towny command replies, siege kill records and scoreboard siege pairs
 * to the configured data address, and that it posts nothing when sharing is off. It also checks
 * that an empty address posts nothing and raises no error, and that switching siegewarAktif off
 * stops the siege posts. Each test starts DataServer on a free port and writes config files into a
 * temp directory with ayarla. It then drives a scripted session through Oyun.calistir and reads
 * what DataServer printed through istekler. Requests may arrive in any order, so lists are sorted
 * before comparison unless at most one line is expected.
 */
package com.dormevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.DataServer;

class VeriPaylasimiTest {

    /**
     * Prefixes every expected request line starts with; each body opens with the sunucu field
     * naming the joined server.
     */
    private static final String TOWNY = "[data] POST /towny {\"sunucu\":\"play.example.net\",";
    private static final String KILL = "[data] POST /kill {\"sunucu\":\"play.example.net\",";
    private static final String SIEGE = "[data] POST /siege {\"sunucu\":\"play.example.net\",";
    /**
     * Kill line whose victim is the username of the kill test, which is why its record there
     * carries benKatildim true.
     */
    private static final String OLUM = "recv [Mavi Birlik] Ankara Kuşatması - Savunucu Veli_7, Ahmet_42 tarafından öldürüldü. ( Puan +1000 )";

    /**
     * JUnit creates a fresh test instance per test method, so this buffer starts empty for each
     * test. Within one test it accumulates across several Oyun.calistir runs.
     */
    private final ByteArrayOutputStream gelen = new ByteArrayOutputStream();
    private HttpServer veriSunucusu;
    private String adres;

    @BeforeEach
    void sunucuyuBaslat() throws Exception {
        // Port 0 lets the system choose a free port. Autoflush makes each printed line reach the
        // buffer as soon as it is written.
        veriSunucusu = DataServer.baslat(0, new PrintStream(gelen, true, StandardCharsets.UTF_8));
        // The chosen port is read back so config files can point at the running server.
        adres = "http://127.0.0.1:" + veriSunucusu.getAddress().getPort();
    }

    @AfterEach
    void sunucuyuDurdur() {
        veriSunucusu.stop(0);
    }

    /** Global settings with the given address, and play.example.net's entry (consent asked). */
    private static void ayarla(Path dizin, String adres, String sunucuAyari) throws Exception {
        // sunucuAyari is spliced into the JSON text as is, so callers must pass valid object
        // members without a trailing comma.
        Path config = Files.createDirectories(dizin.resolve("config"));
        Files.writeString(config.resolve("townyutils_global.json"),
                "{\"tutorialGorundu\": true, \"veriSunucusuAdresi\": \"" + adres + "\"}");
        Files.writeString(config.resolve("townyutils_sunucular.json"),
                "{\"play.example.net\": {\"veriIzniSoruldu\": true, " + sunucuAyari + "}}");
    }

    /** Waits up to 5 s for n requests, then 500 ms more for any extra; returns them all. */
    private List<String> istekler(int n) throws Exception {
        // Polling stops once n lines exist or after 5 s. With n = 0 the loop is skipped and only
        // the trailing wait applies.
        long son = System.currentTimeMillis() + 5000;
        while (gelen.toString(StandardCharsets.UTF_8).lines().count() < n && System.currentTimeMillis() < son) {
            Thread.sleep(50);
        }
        // The extra wait lets late or duplicate requests arrive, so an exact list comparison also
        // catches a second send.
        Thread.sleep(500);
        return gelen.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void townyYanitlariKomutVeSunucuylaGider(@TempDir Path dizin) throws Exception {
        ayarla(dizin, adres, "\"veriPaylasimi\": true, \"dostUluslar\": [\"Mavi Birlik\"]");
        String cikti = Oyun.calistir(dizin, "--username Ali",
                "join play.example.net", "tick 2401",
                "recv §6Mavi Birlik online: §aAhmet_42",
                "recv §7§l", // renk kodundan başka bir şey yok: atlanır
                "tick 61", "recv Geç gelen satır", // 3 s'lik pencere kapandı
                "key insert", "click 3", // Otomatik Kurulum
                "recv §6Müttefikler [1]: §fSarı Kale",
                "tick 40", "recv Düşmanlar [1]: Kızıl",
                "key insert", "click 3"); // kurulum zaten çalışıyor: modun kendi satırı gitmez

        assertTrue(cikti.contains("[command] /n online Mavi Birlik"), cikti);
        assertTrue(cikti.contains("[command] /n enemylist"), cikti);
        // The §6 and §f codes in the received lines are missing from satir, so colour codes are
        // stripped before posting. Exactly three requests are expected, one per reply, each tagged
        // with the command that produced it.
        assertEquals(List.of(
                TOWNY + "\"komut\":\"n allylist\",\"satir\":\"Müttefikler [1]: Sarı Kale\"}",
                TOWNY + "\"komut\":\"n enemylist\",\"satir\":\"Düşmanlar [1]: Kızıl\"}",
                TOWNY + "\"komut\":\"n online Mavi Birlik\",\"satir\":\"Mavi Birlik online: Ahmet_42\"}"),
                istekler(3).stream().sorted().toList());
    }

    @Test
    void killIkiUlusBilininceYaDaBeklemeBitinceBirKezGider(@TempDir Path dizin) throws Exception {
        ayarla(dizin, adres, "\"veriPaylasimi\": true, \"siegewarAktif\": true");
        String cikti = Oyun.calistir(dizin, "--username Veli_7",
                "join play.example.net", "tick",
                // 1) iki ulus da /res yanıtlarından öğrenilince gider (önce değil: ikisi de dolu)
                OLUM,
                "tick 40", "recv .oOo.____.[ Ahmet_42 ].____.oOo.", "recv §2Ülke: §aKızıl [3/5]", "recv ________________________",
                "tick 40", "recv .oOo.____.[ Veli_7 ].____.oOo.", "recv §2Ülke: §aMavi Birlik", "recv ________________________",
                "tick 250", // 10 s geçti: ikinci kez gitmez
                // 2) yalnız saldıranın ulusu bilinir; 10 s sonra eldekiyle gider
                "recv [Kızıl] Bursa Kuşatması - Kuşatmacı Zeynep_3, Can_9 tarafından öldürüldü. ( Puan -1000 )",
                "tick 40", "recv .oOo.____.[ Can_9 ].____.oOo.", "recv §2Ülke: §aYeşil Ordu", "recv ________________________",
                "tick 200",
                // 3) scoreboard'daki taraflar: beklemeden gider
                "scoreboard §6Ankara Kuşatması|§cKUS: Kızıl|§bSAV: Mavi Birlik", "tick 40",
                "recv [Kızıl] Ankara Kuşatması - Kuşatmacı Ece_1, Deniz_2 tarafından öldürüldü. ( Puan -1000 )",
                "tick 2",
                // 4) Ankara'nın tarafları başka kasabanın kill'ine verilmez
                "recv [Sarı] İzmir Kuşatması - Savunucu Can_5, Bora_9 tarafından öldürüldü. ( Puan +1000 )",
                "tick 200");

        assertTrue(cikti.contains("[command] /res Veli_7"), cikti);
        // Waits for five lines, four kills plus the siege pair posted from the scoreboard. The
        // filter keeps only the kill posts.
        List<String> killer = istekler(5).stream().filter(s -> s.startsWith(KILL)).sorted().toList();
        // The four records in sorted order are as follows. Ankara with both nations comes from the
        // /res replies. Ankara with saldiranUlus Mavi Birlik takes its victim's nation from the
        // KUS line, since the victim's role is Kuşatmacı. Bursa has kurbanUlus null because only
        // the attacker's nation was learned before the wait ended. İzmir has both nations null
        // because the scoreboard names Ankara.
        assertEquals(List.of(
                KILL + "\"kasaba\":\"Ankara\",\"saldiran\":\"Ahmet_42\",\"kurban\":\"Veli_7\",\"saldiranUlus\":\"Kızıl\","
                        + "\"kurbanUlus\":\"Mavi Birlik\",\"kurbanRol\":\"savunucu\",\"benKatildim\":true}",
                KILL + "\"kasaba\":\"Ankara\",\"saldiran\":\"Deniz_2\",\"kurban\":\"Ece_1\",\"saldiranUlus\":\"Mavi Birlik\","
                        + "\"kurbanUlus\":\"Kızıl\",\"kurbanRol\":\"kusatmaci\",\"benKatildim\":false}",
                KILL + "\"kasaba\":\"Bursa\",\"saldiran\":\"Can_9\",\"kurban\":\"Zeynep_3\",\"saldiranUlus\":\"Yeşil Ordu\","
                        + "\"kurbanUlus\":null,\"kurbanRol\":\"kusatmaci\",\"benKatildim\":false}",
                KILL + "\"kasaba\":\"İzmir\",\"saldiran\":\"Bora_9\",\"kurban\":\"Can_5\",\"saldiranUlus\":null,"
                        + "\"kurbanUlus\":null,\"kurbanRol\":\"savunucu\",\"benKatildim\":false}"),
                killer);
    }

    @Test
    void scoreboarddakiYeniUlusCiftiSiegeBilgisiOlarakGider(@TempDir Path dizin) throws Exception {
        ayarla(dizin, adres, "\"veriPaylasimi\": true, \"siegewarAktif\": true");
        Oyun.calistir(dizin, "--username Ali", "join play.example.net", "tick",
                "scoreboard §6Ankara Kuşatması|§cKUS: Kızıl|§bSAV: Mavi Birlik", "tick 40",
                "tick 40", // aynı çift: yeniden gitmez
                "scoreboard §6Ankara Kuşatması|§cKUS: Mavi Birlik|§bSAV: Kızıl", "tick 40");

        // The first pair is posted once despite the repeated tick. Swapping the sides makes a new
        // pair, so a second post follows.
        assertEquals(List.of(
                SIEGE + "\"kasaba\":\"Ankara\",\"kusatanUlus\":\"Kızıl\",\"savunanUlus\":\"Mavi Birlik\"}",
                SIEGE + "\"kasaba\":\"Ankara\",\"kusatanUlus\":\"Mavi Birlik\",\"savunanUlus\":\"Kızıl\"}"),
                istekler(2).stream().sorted().toList());
    }

    @Test
    void paylasimKapaliAdresBosYaDaModulKapaliykenGitmez(@TempDir Path dizin) throws Exception {
        // Each of the three runs below replays this script against its own subdirectory.
        String[] oyun = {"join play.example.net", "tick 2401", "recv Mavi Birlik online: Ahmet_42", "tick 61",
                OLUM, "scoreboard §6Ankara Kuşatması|§cKUS: Kızıl|§bSAV: Mavi Birlik", "tick 250"};
        String uluslar = "\"dostUluslar\": [\"Mavi Birlik\"], ";

        // Paylaşım kapalı: hiçbir şey gitmez
        ayarla(dizin.resolve("a"), adres, uluslar + "\"veriPaylasimi\": false, \"siegewarAktif\": true");
        Oyun.calistir(dizin.resolve("a"), "--username Ali", oyun);
        // With sharing off, nothing reaches the server even though the online reply and the siege
        // data occur.
        assertEquals(List.of(), istekler(0));

        // Adres boş: gönderim yok, hata da yok
        ayarla(dizin.resolve("b"), "", uluslar + "\"veriPaylasimi\": true, \"siegewarAktif\": true");
        String cikti = Oyun.calistir(dizin.resolve("b"), "--username Ali", oyun);
        assertTrue(cikti.contains("[command] /n online Mavi Birlik"), cikti);
        // The command is still sent in game. Only the post is skipped, and no error text appears
        // in the output.
        assertFalse(cikti.contains("gönderilemedi") || cikti.contains("Exception") || cikti.contains("[host] error"), cikti);

        // Kuşatma modülü kapalı: Towny yanıtı gider, kuşatma bilgisi gitmez
        ayarla(dizin.resolve("c"), adres, uluslar + "\"veriPaylasimi\": true, \"siegewarAktif\": false");
        Oyun.calistir(dizin.resolve("c"), "--username Ali", oyun);
        // Because the buffer kept every line from the earlier runs, this single entry also shows
        // that runs a and b posted nothing.
        assertEquals(List.of(TOWNY + "\"komut\":\"n online Mavi Birlik\",\"satir\":\"Mavi Birlik online: Ahmet_42\"}"),
                istekler(1));
    }
}
