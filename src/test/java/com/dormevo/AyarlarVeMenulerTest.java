/*
 * Drives the client through scripted runs of Oyun.calistir and checks both the returned transcript
 * and the JSON files AyarYoneticisi writes under config. Helpers seed the two settings files, join
 * a.net and open the menu, and read back one server's saved entry. Most scenarios split the
 * transcript at each "> screen" marker, so each piece holds one screen dump and whatever follows
 * it. Runs that share a directory see the files that earlier runs saved.
 */
package com.dormevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 3: settings per server, first-join screens, menus, performance boost. */
class AyarlarVeMenulerTest {

    /**
     * GORULDU marks the tutorial as seen globally, and A_NET marks consent as already asked on
     * a.net, so a run seeded with both opens neither first-join screen.
     */
    private static final String GORULDU = "{\"tutorialGorundu\": true}";
    private static final String A_NET = "{\"a.net\": {\"veriIzniSoruldu\": true}}";

    /**
     * Overwrites both files under dizin/config using the same names AyarYoneticisi builds, so the
     * client reads them when it loads.
     */
    private static void ayarlar(Path dizin, String global, String sunucular) throws Exception {
        Files.createDirectories(dizin.resolve("config"));
        Files.writeString(dizin.resolve("config/townyutils_global.json"), global);
        Files.writeString(dizin.resolve("config/townyutils_sunucular.json"), sunucular);
    }

    /** Joins a.net (consent and tutorial done unless files exist) and presses Insert. */
    private static String menu(Path dizin, String secenek, String... satirlar) throws Exception {
        // Seeding happens only when config is absent, so files a test wrote itself, or state saved
        // by an earlier run in the same directory, are kept.
        if (!Files.exists(dizin.resolve("config"))) ayarlar(dizin, GORULDU, A_NET);
        // secenek is appended after "--username", so it can carry extra flags such as "Ali --mods
        // sodium,sodium-extra"; the caller's lines run after join, one tick and Insert.
        return Oyun.calistir(dizin, "--username " + secenek,
                Stream.concat(Stream.of("join a.net", "tick 1", "key insert"), Stream.of(satirlar)).toArray(String[]::new));
    }

    /**
     * ad is "global" or "sunucular", the suffix of the two settings files.
     */
    private static JsonObject dosya(Path dizin, String ad) throws Exception {
        return JsonParser.parseString(Files.readString(dizin.resolve("config/townyutils_" + ad + ".json"))).getAsJsonObject();
    }

    private static JsonObject sunucu(Path dizin, String adres) throws Exception {
        return dosya(dizin, "sunucular").getAsJsonObject(adres);
    }

    /**
     * Each fragment is checked on its own, so only the order inside one multi-line fragment is
     * checked, not the order between fragments.
     */
    private static void iceriyor(String cikti, String... parcalar) {
        for (String p : parcalar) assertTrue(cikti.contains(p), p + "\n" + cikti);
    }

    @Test
    void ilkGiristeOnayVeRehberSunucuBasinaBirKezAcilir(@TempDir Path dizin) throws Exception {
        // click 0 on the consent screen accepts sharing, which is saved as true at the check
        // below; two forward clicks reach page 3 of 10, click 0 goes back to page 2, and click 2
        // closes the tutorial.
        String ilk = Oyun.calistir(dizin, "--username Ali", "join a.net", "tick 1", "click 0", "tick 1",
                "click 1", "click 1", "tick 10", "screen", "click 0", "tick 10", "screen", "click 2");
        iceriyor(ilk, "yüklendi: a.net\n[screen] VeriOnayEkrani", "> click 0\n[screen] none\n> tick 1\n[screen] TutorialEkrani",
                "[draw] §73 / 10", "[draw] §72 / 10", "> click 2\n[screen] none");

        // Restart: a.net asks nothing and greets about 5 s (100 ticks) after joining; b.net asks
        // consent only.
        String sonra = Oyun.calistir(dizin, "--username Ali", "join a.net", "tick 95", "tick 10", "leave",
                "join b.net", "tick 1", "click 1", "tick 20");
        // The greeting has to appear in the output of "tick 10", which follows 95 earlier ticks,
        // and not before.
        iceriyor(sonra, "> tick 10\n[chat] §6[TownyUtils] §aMod aktif! §7Menüyü açmak için §eInsert §7tuşuna basın.\n");
        // The limit of -1 keeps trailing empty pieces, so the piece count minus one is the number
        // of occurrences: the consent screen opens once, for b.net only.
        assertEquals(1, sonra.split("\\[screen\\] VeriOnayEkrani", -1).length - 1, sonra);
        // The tutorial flag is global, so b.net does not show it again.
        assertTrue(sonra.contains("yüklendi: b.net\n[screen] VeriOnayEkrani") && !sonra.contains("Tutorial"), sonra);
        assertTrue(sunucu(dizin, "a.net").get("veriPaylasimi").getAsBoolean());
        // click 1 on b.net's consent screen declines sharing.
        assertFalse(sunucu(dizin, "b.net").get("veriPaylasimi").getAsBoolean());

        // Finishing on the last page also marks it seen.
        Path ikinci = dizin.resolve("2");
        // "{}" leaves tutorialGorundu at its default false while consent is already asked, so
        // joining opens the tutorial directly.
        ayarlar(ikinci, "{}", A_NET);
        // Nine forward clicks go from page 1 to page 10, where button 1 reads "Bitir" and "Atla"
        // is hidden; the last click closes the screen and saves the flag.
        String bitir = Oyun.calistir(ikinci, "--username Ali", "join a.net", "tick 1", "click 1", "click 1",
                "click 1", "click 1", "click 1", "click 1", "click 1", "click 1", "click 1", "screen", "click 1");
        iceriyor(bitir, "\"Bitir\" active visible\n  #2 button \"Atla\" active hidden\n> click 1\n[screen] none");
        assertTrue(dosya(ikinci, "global").get("tutorialGorundu").getAsBoolean());
    }

    @Test
    void insertMenusuAyarlariDegistirirVeYenidenBaslatmadaKorur(@TempDir Path dizin) throws Exception {
        // Each toggle is clicked once and names are typed and added; the second run can only show
        // the flipped values if they were saved and read back.
        String ilk = menu(dizin, "Ali", "screen", "click 0", "click 2", "click 4", "click 6", "click 7",
                "click 8", "click 9", "type 10 Mavi", "type 11 Roma", "click 12", "type 13 Kizil", "click 14");
        iceriyor(ilk, "> key insert\n[screen] OtomatikKurulumEkrani", "#0 button \"Mod Durumu: §aAktif\"",
                "\"Tespit Yöntemi: §aHibrit\"", "#8 button \"Yeşil\"", "#9 button \"Kırmızı\"");
        // No raw "townyutils." key in the transcript means every label was translated.
        assertFalse(ilk.contains("Debug Modu") || ilk.contains("townyutils."), ilk);

        // The account the code names (any case) also gets the debug toggle.
        String sonra = menu(dizin, "ornekKULLANICI", "screen", "click 11", "screen");
        // One click cycles each value: Hibrit becomes Hologram, the ally colour goes from Yeşil to
        // Mavi and the enemy colour from Kırmızı to Yeşil; click 11 between two screens shows the
        // debug label in both states.
        iceriyor(sonra, "#0 button \"Mod Durumu: §cPasif\"", "#2 button \"Hitboxlar: §cKapalı\"",
                "#4 button \"Hologramlar: §cKapalı\"", "#6 button \"Oyuncu İsimleri: §cKapalı\"",
                "#7 button \"Tespit Yöntemi: §eHologram\"", "#8 button \"Mavi\"", "#9 button \"Yeşil\"",
                "#10 textfield \"Mavi\"", "[draw] §7- Roma", "[draw] §7- Kizil",
                "#11 button \"Debug Modu: §cKAPALI\"", "#11 button \"Debug Modu: §aAÇIK\"");
    }

    @Test
    void listeBosuVeTekrariEklemezKaydirirVeSiler(@TempDir Path dizin) throws Exception {
        // The first click 12 has an empty field, and "roma" repeats Roma ignoring case, so only
        // Roma is stored before A to D are added, giving five entries.
        String cikti = menu(dizin, "Ali", "click 12", "type 11 Roma", "click 12", "type 11 roma", "click 12",
                "screen", "type 11 A", "click 12", "type 11 B", "click 12", "type 11 C", "click 12",
                "type 11 D", "click 12", "screen", "scroll 100 300 -1", "screen", "click 15", "screen");
        // k[0] is the output before the first screen command, and k[i] is the output from the i-th
        // one onward.
        String[] k = cikti.split("> screen\n");
        assertTrue(k[1].contains("#15 button \"§cX\"") && !k[1].contains("#16 button \"§cX\""), k[1]);
        // Five entries: four shown and a down arrow; one scroll shows D and an up arrow.
        assertTrue(k[2].contains("[draw] §7▼") && !k[2].contains("- D") && !k[2].contains("▲"), k[2]);
        // One scroll step down shows D and an up arrow, and Roma scrolls out of view.
        assertTrue(k[3].contains("[draw] §7- D") && k[3].contains("[draw] §7▲") && !k[3].contains("- Roma"), k[3]);
        // The first X after the scroll removes A, the first entry shown.
        iceriyor(k[4], "[draw] §7- Roma\n[draw] §7- B\n[draw] §7- C\n[draw] §7- D\n");
        // Removing A keeps the insertion order of the other entries in the saved file.
        assertEquals("[\"Roma\",\"B\",\"C\",\"D\"]", sunucu(dizin, "a.net").get("dostUluslar").toString());
    }

    @Test
    void ulusEklemeKirparBosuVeTekrariAtlar() {
        AyarYoneticisi.Ayarlar a = new AyarYoneticisi.Ayarlar();
        // "  Roma " is trimmed to Roma, "ROMA" matches it ignoring case, and the blank and null
        // names are skipped; Kara Kartal is added and then removed by exact match.
        for (String isim : new String[] {"  Roma ", "ROMA", "   ", null, "Kara Kartal"}) a.dusmanEkle(isim);
        a.dusmanCikar("Kara Kartal");
        assertEquals(List.of("Roma"), a.getDusmanUluslar());
    }

    @Test
    void modMenuBaslikEkranindaYalnizDunyaDisiDugmelerleAcilir(@TempDir Path dizin) throws Exception {
        // Runs with no server joined: the siege panel button is inactive, and click 4 ("Geri")
        // returns to class_442.
        String cikti = Oyun.calistir(dizin, "--username Ali", "modmenu", "screen", "click 4");
        iceriyor(cikti, "\"TownyUtils Menüsü\"\n  #0 button \"⚔ Kuşatma Paneli (Devre Dışı)\" inactive visible\n  #1 button "
                + "\"FPS Artır\" active visible\n  #2 button \"Geri Yükle\" active visible\n  #3 button \"Rehber\" active visible\n"
                + "  #4 button \"Geri\" active visible\n> click 4\n[screen] class_442");
    }

    @Test
    void verilerimHerSunucuyuListelerVeGecisleriKaydeder(@TempDir Path dizin) throws Exception {
        // Six servers against five visible rows, so s6 needs a scroll; a.net starts with sharing
        // on.
        ayarlar(dizin, GORULDU, "{\"a.net\": {\"veriIzniSoruldu\": true, \"veriPaylasimi\": true},"
                + " \"s2\": {}, \"s3\": {}, \"s4\": {}, \"s5\": {}, \"s6\": {}}");
        // After scrolling, click 5 turns on s6; after scrolling back, click 1 turns off a.net,
        // then esc and click 0 flip modAktif on the main menu.
        String cikti = menu(dizin, "Ali", "click 1", "screen", "scroll 240 160 -1", "screen", "click 5",
                "scroll 240 160 1", "click 1", "esc", "click 0");
        String[] k = cikti.split("> screen\n");
        // The current server is listed first, marked with "> ".
        iceriyor(k[1], "[draw] §e> a.net\n[draw]   s2\n[draw]   s3\n[draw]   s4\n[draw]   s5\n");
        assertTrue(k[1].contains("#1 button \"§aON\"") && !k[1].contains("s6"), k[1]);
        assertTrue(k[2].contains("[draw]   s6\n") && !k[2].contains("a.net"), k[2]);
        // a.net's entry is the live settings: the menu's later save keeps it off.
        assertTrue(sunucu(dizin, "s6").get("veriPaylasimi").getAsBoolean());
        assertFalse(sunucu(dizin, "a.net").get("veriPaylasimi").getAsBoolean());
        // modAktif is false in the same entry, so the main menu's change and the data screen's
        // change were both saved.
        assertFalse(sunucu(dizin, "a.net").get("modAktif").getAsBoolean());
    }

    @Test
    void sunucuDegisinceAyarlarVeTespitOnbellegiDegisir(@TempDir Path dizin) throws Exception {
        // Both servers list Mavi as an ally, and b.net uses COMMAND detection.
        ayarlar(dizin, GORULDU, "{\"a.net\": {\"veriIzniSoruldu\": true, \"dostUluslar\": [\"Mavi\"]},"
                + " \"b.net\": {\"veriIzniSoruldu\": true, \"dostUluslar\": [\"Mavi\"], \"tespitYontemi\": \"COMMAND\"}}");
        // On a.net, Home starts manual detection and the received line puts Veli in Mavi; click 7
        // then changes a.net's method. On b.net the first render comes before the tick in which
        // configKontrolEt clears the caches.
        String cikti = menu(dizin, "Ali", "esc", "player Veli 3 64 0", "key home", "recv Online players in Mavi: Veli",
                "tick 1", "key insert", "click 7", "esc", "leave", "join b.net", "player Veli 3 64 0", "render",
                "tick 1", "render", "key insert", "screen", "esc", "leave", "join a.net", "tick 1");
        // Veli stays green until the first tick on b.net clears the detection state.
        iceriyor(cikti, "> render\n[render] player Veli: hitbox #00FF00",
                "yüklendi: b.net\n> render\n[render] player Veli: hitbox #FFFFFF");
        // b.net's menu shows its own stored method, COMMAND, labelled "Komut".
        iceriyor(cikti, "\"Tespit Yöntemi: §dKomut\"");
        // Back on a.net its own change (NAMETAG) is kept, and both are saved.
        assertEquals("COMMAND", sunucu(dizin, "b.net").get("tespitYontemi").getAsString());
        assertEquals("NAMETAG", sunucu(dizin, "a.net").get("tespitYontemi").getAsString());
    }

    @Test
    void bozukAyarDosyasiVarsayilanlaraDoner(@TempDir Path dizin) throws Exception {
        // "bozuk{" does not parse, so dosyadanOku logs it and the defaults apply: the tutorial
        // shows and the ally colour is the default 0x00FF00, labelled "Yeşil".
        ayarlar(dizin, "bozuk{", "{\"a.net\": {\"veriIzniSoruldu\": true}}");
        String cikti = Oyun.calistir(dizin, "--username Ali", "join a.net", "tick 1", "esc", "key insert", "screen");
        iceriyor(cikti, "ERROR townyutils - Global ayarlar yüklenirken hata oluştu", "#8 button \"Yeşil\"");
        // No "[host] error" line means the parse failure never reached the caller.
        assertTrue(cikti.contains("[screen] TutorialEkrani") && !cikti.contains("[host] error"), cikti);
    }

    @Test
    void renkDongusuSarilirVeBilinmeyenRenkKirmizidanBaslar(@TempDir Path dizin) throws Exception {
        // Ally: 0xFFFFA500, orange (last colour) with alpha; enemy: 0x123456, not in the table.
        ayarlar(dizin, "{\"tutorialGorundu\": true, \"dostHitboxRengi\": -23296, \"dusmanHitboxRengi\": 1193046}", A_NET);
        // click 8 and click 9 each advance one colour once.
        String cikti = menu(dizin, "Ali", "screen", "click 8", "click 9", "screen");
        String[] k = cikti.split("> screen\n");
        iceriyor(k[1], "#8 button \"Turuncu\"", "#9 button \"Bilinmiyor\"");
        // Orange, the last colour, wraps to Kırmızı, and the unknown value also steps to Kırmızı.
        iceriyor(k[2], "#8 button \"Kırmızı\"", "#9 button \"Kırmızı\"");
        JsonObject g = dosya(dizin, "global");
        // The saved value is 0xFF0000 with no alpha byte, so the alpha of -23296 is not carried
        // over.
        assertEquals(0xFF0000, g.get("dostHitboxRengi").getAsInt());
        assertEquals(0xFF0000, g.get("dusmanHitboxRengi").getAsInt());
    }

    @Test
    void fpsArtirDosyalariYedekleyipYazarGeriYukleGetirir(@TempDir Path dizin) throws Exception {
        ayarlar(dizin, GORULDU, A_NET);
        // CRLF, a value with colons, a line without one, a key that only starts like a target.
        String eski = "maxFps:1:2\r\nlastServer:p:25565\r\nsatir\r\nrenderDistanceX:9\r\nrenderClouds:\"true\"\r\nao:true";
        Path options = dizin.resolve("options.txt");
        Path sodium = dizin.resolve("config/sodium-options.json");
        Files.writeString(options, eski);
        Files.writeString(sodium, "{\"eski\":1}");
        // click 17 (restore) comes before any backup exists and is refused; click 16 applies the
        // settings.
        String ilk = menu(dizin, "Ali --mods sodium,sodium-extra", "click 17", "click 16", "screen");
        iceriyor(ilk, "> click 17\n[toast] §cDevre Dışı | Geri yüklenecek yedek bulunamadı!",
                "[toast] FPS Artır | Performans ayarları uygulandı, eskileri yedeklendi.", "#16 button \"FPS Artır\" inactive");
        // maxFps:1:2 has its whole value replaced by 260, lastServer and its colons are kept, the
        // line without a colon and renderDistanceX are unchanged, renderClouds keeps its quotes,
        // ao becomes false, and the CRLF endings become LF with a trailing newline.
        assertEquals("maxFps:260\nlastServer:p:25565\nsatir\nrenderDistanceX:9\nrenderClouds:\"false\"\nao:false\n",
                Files.readString(options));
        // The backup matches the original byte for byte, CRLF included.
        assertEquals(eski, Files.readString(dizin.resolve("options.txt.bak")));
        assertEquals("{\"eski\":1}", Files.readString(dizin.resolve("config/sodium-options.json.bak")));
        // The Sodium file is rewritten, and the Sodium Extra file is created even though it did
        // not exist before.
        assertTrue(Files.readString(sodium).contains("FAST") && Files.exists(dizin.resolve("config/sodium-extra-options.json")));

        // Applied again: the backups keep the original settings.
        menu(dizin, "Ali --mods sodium,sodium-extra", "click 16");
        // Applying a second time does not replace the backup with the already-modified file.
        assertEquals(eski, Files.readString(dizin.resolve("options.txt.bak")));

        // Sodium Extra missing: refused, nothing written; restore brings the backups back.
        String sonra = menu(dizin, "Ali --mods sodium", "click 16", "click 17");
        iceriyor(sonra, "> click 16\n[toast] §cDevre Dışı | Sodium ve Sodium Extra yüklü olmalı!",
                "[toast] Geri Yükle | Eski ayarlar yedekten geri yüklendi.");
        // The refusal wrote nothing, and the restore brings back the original file exactly.
        assertEquals(eski, Files.readString(options));
        assertEquals("{\"eski\":1}", Files.readString(sodium));
    }

    @Test
    void dilDosyasiKoddakiHerAnahtariIcerir() throws Exception {
        // The path is relative, so the test must run from the project root.
        JsonObject dil = JsonParser.parseString(Files.readString(
                Path.of("src/main/resources/assets/townyutils/lang/en_us.json"))).getAsJsonObject();
        // Matches a quoted literal starting with "townyutils." followed by letters, digits,
        // underscores or dots.
        Pattern anahtar = Pattern.compile("\"(townyutils\\.[A-Za-z0-9_.]+)\"");
        int sayi = 0;
        try (Stream<Path> dosyalar = Files.walk(Path.of("src/main/java"))) {
            // The method-reference cast turns the stream into an Iterable for the for-each loop,
            // while the try block still closes the stream.
            for (Path p : (Iterable<Path>) dosyalar.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // sayi counts every match, including keys that repeat across files.
                for (Matcher m = anahtar.matcher(Files.readString(p)); m.find(); sayi++) {
                    assertTrue(dil.has(m.group(1)) && !dil.get(m.group(1)).getAsString().isBlank(), p + ": " + m.group(1));
                }
            }
        }
        // Fails if the path or pattern found almost nothing, so an empty scan cannot pass the test
        // without checking any keys.
        assertTrue(sayi > 100);
    }
}
