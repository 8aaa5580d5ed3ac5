/*
 * Runs the game with the mod on prepared settings and checks how nations are learned and shown:
 * the setup wizard's list commands and parsed replies, the periodic and manual online scans with
 * their pauses, the combat phrases that hold or refuse scans, hologram-based enemy marking, and
 * the render colours and labels that follow. Each test writes both settings files, feeds console
 * lines through Oyun.calistir, then inspects the printed log or the saved server settings. Twenty
 * ticks make a second, so 400 ticks are the 20 s combat hold.
 */
package com.dormevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TespitTest {

    private static final String SUNUCU = "play.example.net";

    // Writes both settings files; sunucu is the body of the server's entry.
    private static Path ayarla(Path dizin, String global, String sunucu) throws Exception {
        Files.createDirectories(dizin.resolve("config"));
        // The global fragment is placed after the tutorial flag, so it must be empty or begin with
        // a comma.
        Files.writeString(dizin.resolve("config/townyutils_global.json"), "{\"tutorialGorundu\": true" + global + "}");
        // The server body follows the consent flag and a comma, so every caller passes at least
        // one field.
        Files.writeString(dizin.resolve("config/townyutils_sunucular.json"),
                "{\"" + SUNUCU + "\": {\"veriIzniSoruldu\": true, " + sunucu + "}}");
        return dizin;
    }

    /**
     * Lines starting with the prefix, kept in output order.
     */
    private static List<String> satirlar(String cikti, String onek) {
        List<String> l = new ArrayList<>();
        for (String s : cikti.split("\n")) {
            if (s.startsWith(onek)) l.add(s);
        }
        return l;
    }

    // The hitbox colour of a player in the last render.
    private static String hitbox(String cikti, String oyuncu) {
        List<String> l = satirlar(cikti, "[render] player " + oyuncu + ": hitbox ");
        // Tokens of "[render] player Ahmet_42: hitbox #00FF00 ..." split on spaces put the colour
        // at index 4, which needs player names without spaces. With no render line for the player,
        // get throws.
        return l.get(l.size() - 1).split(" ")[4];
    }

    private static List<String> liste(Path dizin, String alan) throws Exception {
        List<String> l = new ArrayList<>();
        // Reads the saved server entry and returns the named array in file order.
        JsonParser.parseString(Files.readString(dizin.resolve("config/townyutils_sunucular.json")))
                .getAsJsonObject().getAsJsonObject(SUNUCU).getAsJsonArray(alan).forEach(e -> l.add(e.getAsString()));
        return l;
    }

    @Test
    void sihirbazKomutlariGonderirListeleriDoldururVeKaydeder(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dostUluslar\": []");
        // Key insert opens the menu and click 3 starts the wizard; the second start comes while
        // the first run is still going.
        String c = Oyun.calistir(d, "--username Ali", "join " + SUNUCU, "tick 1",
                "key insert", "click 3", "key insert", "click 3",
                "recv §aMüttefikler [2]: Yeşil, Sarı", "tick 40",
                "recv Düşmanlar [1]: Kızıl", "tick 40",
                "recv Müttefikler [1]: Mor", "tick 40",
                "recv .oOo.____.[ Mavi ].____.oOo.");

        // Allies, then enemies, then the allies of the enemy Kızıl, then the own nation; each step
        // follows 40 ticks after the previous reply.
        assertEquals(List.of("[command] /n allylist", "[command] /n enemylist", "[command] /n allylist Kızıl",
                "[command] /n"), satirlar(c, "[command]"));
        assertTrue(c.contains("[chat] §6[TownyUtils] §cKurulum zaten çalışıyor, lütfen bekleyin."), c);
        assertTrue(c.contains("[chat] §6[TownyUtils] §aKurulum tamamlandı! Dost ve düşman listeleri güncellendi."), c);
        assertFalse(c.contains("[chat] §aMüttefikler"), c); // matched lines are hidden
        assertEquals(List.of("Yeşil", "Sarı", "Mavi"), liste(d, "dostUluslar"));
        // Allies of an enemy are stored as enemies.
        assertEquals(List.of("Kızıl", "Mor"), liste(d, "dusmanUluslar"));

        // A run that lost its player fails on its timeout, so a new one starts after joining again.
        String yeniden = Oyun.calistir(d, "--username Ali", "join " + SUNUCU, "tick 1", "key insert", "click 3",
                "leave", "tick 160", "join " + SUNUCU, "key insert", "click 3");
        assertFalse(yeniden.contains("zaten çalışıyor"), yeniden);
        // Each of the two runs sent its own first list command.
        assertEquals(2, satirlar(yeniden, "[command] /n allylist").size(), yeniden);
    }

    @Test
    void periyodikNOnlineBeklemeAyariylaGiderVeYanitlarOyunculariIsaretler(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dostUluslar\": [\"Mavi Birlik\"], \"dusmanUluslar\": [\"Kızıl\"], \"komutBeklemeSuresi\": 5000");
        // The two players are placed before any reply, so the replies can mark them at once.
        String c = Oyun.calistir(d, "--username Ali", "join " + SUNUCU,
                "player Ahmet_42 10 64 0", "player Bora_9 20 64 0",
                "tick 2400", "tick 1", "recv §6Mavi Birlik online: Ahmet_42",
                "tick 99", "tick 1", "recv Kızıl çevrimiçi: Bora_9", "render");

        // On the 2401st tick, then 5000 ms (100 ticks) after the reply.
        assertTrue(c.contains("> tick 1\n[command] /n online Mavi Birlik\n"), c);
        assertTrue(c.contains("> tick 1\n[command] /n online Kızıl\n"), c);
        // No other command goes out in this run.
        assertEquals(2, satirlar(c, "[command]").size(), c);
        // The online reply is hidden from chat.
        assertFalse(c.contains("[chat] §6Mavi Birlik online"), c);
        assertEquals("#00FF00", hitbox(c, "Ahmet_42"));
        assertEquals("#FF0000", hitbox(c, "Bora_9"));
    }

    @Test
    void manuelTespitTumUluslariTararVeCombattaReddedilir(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dostUluslar\": [\"Mavi Birlik\"], \"dusmanUluslar\": [\"Kızıl\"]");
        // Key home starts the manual scan at once, without waiting for the periodic timer.
        String c = Oyun.calistir(d, "--username Ali", "join " + SUNUCU, "tick 1",
                "key home", "recv Mavi Birlik online: Veli_7",
                "tick 60", "recv Kızıl online: Bora_9", "tick 1",
                "recv You are now in combat!", "key insert", "click 5");

        // The scan covers every listed nation, friends and enemies alike, and the first query goes
        // out with the start title.
        assertTrue(c.contains("> key home\n[title] §6Manuel Tespit Başlatıldı\n[subtitle] §72 ulus taranıyor...\n"
                + "[sound] field_15015\n[command] /n online Mavi Birlik\n"), c);
        // The next nation's query waits 60 ticks after the previous reply.
        assertTrue(c.contains("> tick 60\n[command] /n online Kızıl\n"), c);
        assertTrue(c.contains("> tick 1\n[title] §aTESPİT TAMAMLANDI\n[subtitle] §7Bütün uluslar tarandı.\n"
                + "[sound] field_14627\n"), c);
        // The completion title shows once, one tick after the last reply.
        assertEquals(1, satirlar(c, "[title] §aTESPİT").size(), c);
        // The menu's button is refused during combat.
        assertTrue(c.contains("> click 5\n[screen] none\n[overlay] §cCombat sırasında tespit yapılamaz!\n"), c);
    }

    @Test
    void oyuncununUstundekiHologramUlusuOnuDusmanYapar(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dusmanUluslar\": [\"Kızıl\"]");
        // Each player has a nation hologram near the head; only the first is within reach of its
        // player.
        String c = Oyun.calistir(d, "--username Ali", "join " + SUNUCU,
                "player Bora_9 10 64 0", "hologram 11.5 66 0 Kızıl",
                "player Can_5 20 64 0", "hologram 21.5 66 1.5 Kızıl", // 4.5 > 2² away
                "player Cem_5 30 64 0", "hologram 30 69.5 0 Kızıl", // 5.5 above
                "tick 19", "render", "tick 1", "render");

        // The first render comes after 19 ticks, before any scan, so Bora_9 is still white.
        assertTrue(c.contains("[render] player Bora_9: hitbox #FFFFFF (12 lines)"), c); // scans every 20 ticks
        assertEquals("#FF0000", hitbox(c, "Bora_9"));
        assertEquals("#FFFFFF", hitbox(c, "Can_5"));
        assertEquals("#FFFFFF", hitbox(c, "Cem_5"));
    }

    @Test
    void renderRenkleriVeGizlemeAyarlari(@TempDir Path d) throws Exception {
        // Colours are decimal RGB: 3368703 is 0x3366FF and 16755200 is 0xFFAA00, and they replace
        // the default friend and enemy colours in the hitbox, label background and team colour.
        ayarla(d, ", \"dostHitboxRengi\": 3368703, \"dusmanHitboxRengi\": 16755200",
                "\"dostUluslar\": [\"Mavi Birlik\"], \"dusmanUluslar\": [\"Kızıl\"]");
        // The list includes a plain player, a block display, an invisible and a visible zombie,
        // and a sneaking enemy, to cover each render case.
        String c = Oyun.calistir(d, "--username Ali", "join " + SUNUCU,
                "player Bora_9 10 64 0", "hologram 10 66.5 0 Kızıl",
                "player Ahmet_42 20 64 0", "hologram 20 66.5 0 Mavi Birlik",
                "player Can_5 30 64 0", "entity block_display 40 64 0",
                "entity zombie 50 64 0 invisible", "entity zombie 60 64 0",
                "player Cem_7 70 64 0 sneak", "hologram 70 66.5 0 Kızıl",
                "tick 20", "render", "key insert", "click 4", "click 6", "esc", "render");

        List<String> r = satirlar(c, "[render]");
        // A player with no nation gets a faint label, and only a visible mob gets a hitbox; the
        // block display and invisible zombie get none.
        assertEquals(List.of(
                "[render] player Bora_9: hitbox #FFAA00 (12 lines) | label \"Bora_9\" #FFFFFFFF bg #80805500 see-through, \"Bora_9\" #FFFFFFFF bg #00000000 | team #FFAA00",
                "[render] text_display \"Kızıl\": shown | hitbox none",
                "[render] player Ahmet_42: hitbox #3366FF (12 lines) | label \"Ahmet_42\" #FFFFFFFF bg #80193380 see-through, \"Ahmet_42\" #FFFFFFFF bg #00000000 | team #3366FF",
                "[render] text_display \"Mavi Birlik\": shown | hitbox none",
                "[render] player Can_5: hitbox #FFFFFF (12 lines) | label \"Can_5\" #20FFFFFF bg #40000000 see-through, \"Can_5\" #FFFFFFFF bg #00000000 | team #FFFFFF",
                "[render] block_display: hitbox none",
                "[render] zombie (invisible): hitbox none",
                "[render] zombie: hitbox #FFFFFF (12 lines)",
                // Sneaking: one label pass, not seen through walls.
                "[render] player Cem_7: hitbox #FFAA00 (12 lines) | label \"Cem_7\" #FFFFFFFF bg #80805500 | team #FFAA00",
                "[render] text_display \"Kızıl\": shown | hitbox none"), r.subList(0, 10));
        // Holograms and labels turned off in the menu.
        assertEquals("[render] player Bora_9: hitbox #FFAA00 (12 lines) | label none | team #FFAA00", r.get(10));
        // Hidden holograms still have no hitbox, so only their text is switched off.
        assertEquals("[render] text_display \"Kızıl\": hidden | hitbox none", r.get(11));
    }

    @Test
    void combatMesajiKomutlariBeklemeBitenceTutar(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dostUluslar\": [\"Mavi Birlik\"], \"dusmanUluslar\": [\"Kızıl\"]");
        String c = Oyun.calistir(d, "--username Ali", "join " + SUNUCU, "tick 1",
                "key home", "recv Mavi Birlik online: Veli_7",
                "recv You are now in combat!", "recv You are no longer in combat.",
                "tick 399", "tick 1");

        // 400 ticks (20 s) after the combat message, not the 60-tick pause.
        assertTrue(c.contains("> tick 1\n[command] /n online Kızıl\n"), c);
        // Exactly the two queries: the end-of-combat message does not send the next one early.
        assertEquals(2, satirlar(c, "[command]").size(), c);
    }

    @Test
    void hologramMetnindeUlusEslesmesi(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dostUluslar\": [\"Mavi Birlik\", \"Ay\"], \"dusmanUluslar\": [\"Kızıl\", \"Ork\"], "
                + "\"otomatikKurulumUlus\": \"Demir\"");
        // Each case pairs hologram text with the colour its player should get. Enemy names are
        // Kızıl, Ork and the wizard target Demir, and friends are Mavi Birlik and Ay.
        String[][] durumlar = {
            {"Kasaba / KIZIL", "#FF0000"}, // part after '/', Turkish letters and case folded
            {"Köy\\Ork", "#FF0000"}, // short name as a whole part
            {"Ork Boyu", "#FF0000"}, // short name as first word
            {"Kara Ork Boyu", "#FF0000"}, // short name as a middle word
            {"Demir Kalesi", "#FF0000"}, // the wizard's target nation as first word
            {"Orkide", "#FFFFFF"}, // short name never as a substring
            {"Kızılcık", "#FF0000"}, // substring of a name of 4+ letters
            {"Mavi Birlik, Kızıl", "#00FF00"}, // friend wins
            {"Büyük Ay", "#00FF00"}, // short name as last word
            {"Ayna | Orkestra", "#FFFFFF"},
        };
        List<String> satir = new ArrayList<>(List.of("join " + SUNUCU));
        // Each case gets its own player with a hologram 2.5 above it at x = 10i + 10, ten blocks
        // apart, so every hologram is in reach of its own player only.
        for (int i = 0; i < durumlar.length; i++) {
            satir.add("player P_" + i + " " + (10 * i + 10) + " 64 0");
            satir.add("hologram " + (10 * i + 10) + " 66.5 0 " + durumlar[i][0]);
        }
        satir.add("tick 20");
        satir.add("render");
        String c = Oyun.calistir(d, "--username Ali", satir.toArray(new String[0]));

        for (int i = 0; i < durumlar.length; i++) {
            assertEquals(durumlar[i][1], hitbox(c, "P_" + i), durumlar[i][0]);
        }
    }

    @Test
    void nOnlineAdaylariIkiAdimdaOnaylanir(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dostUluslar\": [\"Mavi Birlik\", \"Yeşil\"]");
        // Veli_7 and Can_55 enter the world only after both replies, unlike Ahmet_42.
        String c = Oyun.calistir(d, "--username Ali", "join " + SUNUCU, "player Ahmet_42 10 64 0", "tick 1",
                "key home", "recv Mavi Birlik online: Ahmet_42, Veli_7",
                "tick 60", "recv Yeşil online: Veli_7, Can_55",
                "player Veli_7 20 64 0", "player Can_55 30 64 0", "render");

        assertEquals("#00FF00", hitbox(c, "Ahmet_42")); // in the tab list: at once
        assertEquals("#00FF00", hitbox(c, "Veli_7")); // in two replies
        assertEquals("#FFFFFF", hitbox(c, "Can_55")); // one reply, unknown then
    }

    @Test
    void combatBaslangicVeBitisIfadeleri(@TempDir Path d) throws Exception {
        ayarla(d, "", "\"dostUluslar\": []");
        String[] baslar = {"§cYou are in combat! Do not log out.", "You are now in combat.", "Combat mode enabled",
            "Combat başladı!", "Savaş Başladı", "Savaşa girdiniz", "Combat'a girdiniz",
            "Ahmet tarafından saldırıya uğradın", "Bu komut savaş sırasında kullanılamaz",
            "You can't use /spawn in combat", "You cannot use that while in combat", "/home is disabled during combat"};
        String[] bitisler = {"Combat ended.", "Combat bitti.", "Combat mode disabled", "You are no longer in combat.",
            "Savaş halinde değilsin", "Artık savaşta değilsin", "Artık güvendesin!"};
        String savas = "[overlay] §cCombat sırasında tespit yapılamaz!";
        String yok = "[overlay] §cLütfen önce ulus ekleyin!"; // not in combat, no nation listed
        List<String> satir = new ArrayList<>(List.of("join " + SUNUCU, "tick 1",
                "recv You can't use that here", "key home"));
        List<String> beklenen = new ArrayList<>(List.of(yok));
        // For each start phrase: refused in combat, still refused right after the end phrase, and
        // allowed again 400 ticks later.
        for (int i = 0; i < baslar.length; i++) {
            // In combat; ended but within 20 s; 20 s later.
            satir.addAll(List.of("recv " + baslar[i], "key home", "recv " + bitisler[i % bitisler.length],
                    "key home", "tick 400", "key home"));
            beklenen.addAll(List.of(savas, savas, yok));
        }
        String c = Oyun.calistir(d, "--username Ali", satir.toArray(new String[0]));

        assertEquals(beklenen, satirlar(c, "[overlay]"));
    }

    @Test
    void sihirbazListeSatirlariniVeBasliklariAyristirir(@TempDir Path d) throws Exception {
        // The list header names the own nation.
        Path a = ayarla(d.resolve("a"), "", "\"dostUluslar\": []");
        // The Allies line drops "The" and "Republic", the "(3)" count and the extra spaces; lists
        // with zero entries add nothing.
        Oyun.calistir(a, "--username Ali", "join " + SUNUCU, "tick 1", "key insert", "click 3",
                "recv .oOo.____.[ Mavi Birlik Müttefikler ].____.oOo.",
                "recv Allies [3]: The Green Republic, Sarı (3) , Yeni Devlet", "recv Müttefikler [0]: Yok",
                "tick 40", "recv Enemies [0]: None", "recv §cDüşmanlar [1]: Mor Cumhuriyeti (12)",
                "tick 40", "recv Müttefikler [0]: NONE",
                "tick 40", "recv .oOo.____.[ T3cb Mavi Birlik ].____.oOo.");
        // Mavi Birlik, the own nation named in the list header, appears once and comes last.
        assertEquals(List.of("Green", "Sarı", "Yeni Devlet", "Mavi Birlik"), liste(a, "dostUluslar"));
        // The enemy line is read despite its colour code and loses its trailing word and count.
        assertEquals(List.of("Mor"), liste(a, "dusmanUluslar"));

        // Without it the nation header is cleaned; a phase with no list ends after 160 ticks.
        Path b = ayarla(d.resolve("b"), "", "\"dostUluslar\": []");
        // With no replies, each phase waits 160 ticks: the enemy list goes out on tick 160, and
        // the next 160 end that phase too.
        String c = Oyun.calistir(b, "--username Ali", "join " + SUNUCU, "tick 1", "key insert", "click 3",
                "tick 159", "tick 1", "tick 160", "recv .oOo.____.[ The Mavi Empire ].____.oOo.");
        // The enemy list follows the full 160-tick wait, not the 159.
        assertTrue(c.contains("> tick 1\n[command] /n enemylist\n"), c);
        assertEquals(List.of("Mavi"), liste(b, "dostUluslar"));
        assertEquals(List.of(), liste(b, "dusmanUluslar"));

        // With a target, the list header names the target: the own nation comes from /n.
        Path h = ayarla(d.resolve("h"), "", "\"dostUluslar\": [], \"otomatikKurulumUlus\": \"Kızıl\"");
        Oyun.calistir(h, "--username Ali", "join " + SUNUCU, "tick 1", "key insert", "click 3",
                "recv .oOo.____.[ Kızıl Müttefikler ].____.oOo.", "recv Müttefikler [1]: Mor",
                "tick 40", "recv Düşmanlar [0]: Yok", "tick 40", "recv .oOo.____.[ Lacivert ].____.oOo.");
        // Listed allies come first, then the own nation from /n, then the target itself.
        assertEquals(List.of("Mor", "Lacivert", "Kızıl"), liste(h, "dostUluslar"));
    }
}
