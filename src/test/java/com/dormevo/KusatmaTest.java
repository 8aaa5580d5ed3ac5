/*
 * Checks siege-kill tracking end to end by running the game with the mod on prepared settings and
 * reading its console output. Kill messages in chat are matched, de-duplicated and counted per
 * town and side, /sw hud and /res commands go out and their replies are parsed, and clicks drive
 * the KusatmaEkrani and FormatKurulumEkrani screens. Helpers build kill lines, cut out what one
 * screen command printed, and count or assert text fragments. Statistics persist between runs in a
 * JSON file checked against a .sig file, and the timing test treats one tick as 50 ms.
 */
package com.dormevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: siege kills from chat, the sidebar, /res, the statistics file and the two screens. */
class KusatmaTest {
    /**
     * ACIK is a JSON fragment that switches the module on in the server entry. S and K are the
     * victim's role word in a kill message, which the code maps to the opposite side for the
     * killer.
     */
    private static final String ACIK = ", \"siegewarAktif\": true", S = "Savunucu", K = "Kuşatmacı";
    /**
     * The right arrow exists but is hidden, which is how the screen looks when there is no other
     * town table to step to.
     */
    private static final String SAG_GIZLI = "#3 button \"▶\" active hidden";

    /** Consent and tutorial already done; ek adds fields to play.example.net's settings. */
    private static void ayarla(Path d, String ek) throws Exception {
        Path c = Files.createDirectories(d.resolve("config"));
        Files.writeString(c.resolve("townyutils_global.json"), "{\"tutorialGorundu\": true}");
        Files.writeString(c.resolve("townyutils_sunucular.json"),
                "{\"play.example.net\": {\"veriIzniSoruldu\": true" + ek + "}}");
    }

    /**
     * Every run joins the server and ticks once before the given lines, so kill lines always
     * arrive while connected.
     */
    private static String oyna(Path d, String kullanici, String... satirlar) throws Exception {
        List<String> l = new ArrayList<>(List.of("join play.example.net", "tick 1"));
        l.addAll(List.of(satirlar));
        return Oyun.calistir(d, "--username " + kullanici, l.toArray(String[]::new));
    }

    /** A kill in Ankara; rol is the victim's side. */
    private static String olum(String rol, String kurban, String katil) {
        return olum("Ankara", rol, kurban, katil);
    }

    private static String olum(String kasaba, String rol, String kurban, String katil) {
        return "recv [Mavi Birlik] " + kasaba + " Kuşatması - " + rol + " " + kurban + ", " + katil
                + " tarafından öldürüldü. ( Puan +1000 )";
    }

    /** What the n-th `screen` (from 1) printed. */
    private static String ekran(String c, int n) {
        // The echoed "> screen" command splits the log, so element n is the output after the n-th
        // screen command, cut at the next echoed command. For example, "a\n> screen\nX\n> click
        // 1\n" gives "X" for n = 1. Because Oyun always appends quit, the text after the last
        // screen is never the bare end of the log.
        String s = c.split("> screen\n")[n];
        return s.contains("\n> ") ? s.substring(0, s.indexOf("\n> ")) : s;
    }

    private static int say(String c, String parca) {
        // Pattern.quote keeps brackets and section signs literal, and limit -1 keeps trailing
        // empty pieces, so a fragment at the very end still counts: "ab" split on "b" gives ["a",
        // ""], one occurrence.
        return c.split(java.util.regex.Pattern.quote(parca), -1).length - 1;
    }

    private static void var(String c, String... parcalar) {
        for (String p : parcalar) assertTrue(c.contains(p), p);
    }

    private static void yok(String c, String... parcalar) {
        for (String p : parcalar) assertTrue(!c.contains(p), p);
    }

    private static String kasaba(String ekran) {
        // (?s) lets the greedy leading .* cross lines, so the town is taken from the last "§6⚔"
        // line. If there is no such line, the whole text comes back unchanged.
        return ekran.replaceAll("(?s).*\\[draw\\] §6⚔ ([^\\n]*)\\n.*", "$1");
    }

    private static String kd(String kart, int k, int d) {
        // A team card as drawn: its title line followed by a kill and death line.
        return kart + "\n[draw] §7K: §f" + k + " §7D: §f" + d + "\n";
    }

    @Test
    void olumlerTaraflariKdVeTabloyuGunceller(@TempDir Path d) throws Exception {
        ayarla(d, "");
        // The three matched kills give Ali 2 kills and 1 death as a besieger, Can 1 kill as a
        // defender, and defenders 2 deaths (Veli_7 once, Can once).
        String c = oyna(d, "Ali", olum(S, "Deniz", "Ahmet_42"), // module still off
                "open KusatmaEkrani", "click 0", "esc", olum(S, "Veli_7", "Ali"), olum(S, "Veli_7", "Ali"),
                olum(S, "Can", "Ali"), olum(K, "Ali", "Can"), "open KusatmaEkrani", "screen", "click 4", "screen");
        assertEquals(3, say(c, "MATCH!"), c); // the repeated message counts once
        // The leaderboard row reads rank 1, Ali, 2 kills, 1 death, and the side button is offered
        // before any side is chosen.
        var(ekran(c, 1), kd("§c⚔ KUŞATAN", 2, 1), kd("§b🛡 SAVUNAN", 1, 2),
                "[draw] §71\n[draw] §fAli\n[draw] §a2\n[draw] §c1\n", "#4 button \"§c⚔ Ben Kuşatanım\" active visible");
        // After click 4 picks the besieger side, the second screen adds Ali's own line, with K/D 2
        // / 1 shown to two decimals.
        var(ekran(c, 2), "[draw] §6★ §7Bireysel: §fK: 2 §7| §fD: 1 §7| §fK/D: 2.00\n", "[draw] §aAli\n", "[draw] §cCan\n");
    }

    @Test
    void hedefKasabaDisindakilerAtlanir(@TempDir Path d) throws Exception {
        ayarla(d, ACIK + ", \"siegewarHedefKasaba\": \" ankara \""); // trimmed, any case
        // The İzmir kill is outside the target town, so it opens no HUD and adds no table; with
        // Ankara's table alone, the right arrow stays hidden.
        String c = oyna(d, "Ali", olum("İzmir", S, "Veli_7", "Ahmet_42"), olum(S, "Can", "Ahmet_42"),
                "open KusatmaEkrani", "screen");
        yok(c, "/sw hud İzmir");
        var(c, "[command] /sw hud Ankara\n");
        var(ekran(c, 1), "[draw] §6⚔ Ankara\n", SAG_GIZLI);
    }

    @Test
    void swHudAcilirKenarCubuguOkununcaKapanir(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        String c = oyna(d, "Ali", olum(S, "Veli_7", "Ahmet_42"), olum(S, "Can", "Ahmet_42"),
                "scoreboard §6Ankara Kuşatması|§cKUS: Kızıl|§bSAV: Mavi Birlik", "tick 120",
                olum("İzmir", S, "Veli_7", "Ahmet_42"));
        var(c, "Kuşatma tespit edildi: Ankara — KUS: Kızıl, SVN: Mavi Birlik\n");
        // The command goes out once when the Ankara kills begin and once more after the sidebar is
        // logged, and the index check places that second one after the detection.
        assertEquals(2, say(c, "[command] /sw hud Ankara\n"), c);
        assertTrue(c.indexOf("tespit edildi") < c.lastIndexOf("/sw hud Ankara"), c);
        // Ankara's sides are not İzmir's: its HUD is opened too.
        var(c, "[command] /sw hud İzmir\n");
    }

    @Test
    void resCevabiGizlenirSavasReddiTekrarlanir(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        // Each /res waits 40 ticks: the killer is looked up first, then the victim.
        String c = oyna(d, "Ali", olum(S, "Veli_7", "Ahmet_42"), "tick 40",
                "recv .oOo.____.[ Ahmet_42 ].____.oOo.", "recv §2Ülke: §aKızıl [3/5]", "recv ______________",
                "tick 40", "recv Savaş sırasında bu komutu kullanamazsın!", "tick 80", "tick 2400");
        // The killer's /res follows directly on the echoed tick, and its framed reply yields the
        // nation while staying out of chat.
        var(c, "> tick 40\n[command] /res Ahmet_42\n", "Ahmet_42 → Kızıl ulusu tespit edildi",
                "[chat] Savaş sırasında bu komutu kullanamazsın!\n");
        yok(c, "[chat] .oOo.", "[chat] §2Ülke", "[chat] ___");
        // The refusal reaches chat and puts the client in combat, so the 80-tick wait sends
        // nothing. The two requests are the refused one and the one after the long wait.
        assertEquals(2, say(c, "[command] /res Veli_7\n"), c);
        // No end message comes: the refresh's 30 s auto-close ends combat and the /res goes out again.
        assertTrue(c.indexOf("> tick 2400") < c.lastIndexOf("/res Veli_7"), c);
    }

    @Test
    void istatistikKalirElleDegiseniSifirlanir(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        // The victim's death and the side choice come within 5 s of the first save: quitting saves them.
        oyna(d, "Ali", olum(S, "Veli_7", "Ahmet_42"), "open KusatmaEkrani", "screen", "click 4");
        // A second run reads the saved statistics: Ahmet_42's single kill of a defender counts for
        // besiegers, and Ali's chosen side has no kills.
        String c = oyna(d, "Ali", "open KusatmaEkrani", "screen");
        var(ekran(c, 1), kd("§c⚔ KUŞATAN", 1, 0), kd("§b🛡 SAVUNAN", 0, 1), "[draw] §6★ §7Bireysel: §fK: 0");
        Path json = d.resolve("config/townyutils_siegewar.json");
        // Editing a count without rewriting the .sig file breaks the signature check on the next
        // load.
        Files.writeString(json, Files.readString(json).replace("\"kills\": 1", "\"kills\": 50"));
        c = oyna(d, "Ali", "open KusatmaEkrani", "screen");
        var(c, "dışarıdan değiştirilmiş");
        var(ekran(c, 1), "[draw] §7Kuşatma verisi yok\n");
        // The reset is written back, so Ankara is gone from the file itself and not only from the
        // screen.
        yok(Files.readString(json), "Ankara");
    }

    @Test
    void osrdmtestYalnizOrnekoyuncuda(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        // For the ornekoyuncu username the command injects a fixed test kill and opens its HUD;
        // for any other name nothing is matched or sent.
        var(oyna(d, "ornekoyuncu", "recv !osrdmtest"), "[command] /sw hud TestKasaba\n",
                "MATCH! attacker=ornekoyuncu, victim=TestVictim, town=TestKasaba, role=Kuşatmacı, nation=TestNation\n");
        yok(oyna(d, "Ali", "recv !osrdmtest"), "MATCH!", "/sw hud");
    }

    @Test
    void ekranOklarTarafKaydirmaSifirlama(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        // A kills twice and B, C once each, so the table holds A, B, C and the four victims V1 to
        // V4, seven rows in all.
        String c = oyna(d, "Ali", olum(S, "V1", "A"), olum(S, "V2", "A"), olum(S, "V3", "B"), olum(S, "V4", "C"),
                "open KusatmaEkrani", "scroll 0 0 -1", "scroll 0 0 -1", "scroll 0 0 -1", "screen",
                "scroll 0 0 1", "screen", "esc", olum("İzmir", S, "V5", "D"), "open KusatmaEkrani", "screen",
                "click 3", "screen", "click 5", "click 3", "screen", "click 2", "screen", "click 6", "screen");
        // 7 rows, 5 shown: the offset stops at 2.
        var(ekran(c, 1), "[draw] §73\n", "[draw] §77\n");
        // Rank 2 has scrolled off the top, since the offset is 2.
        yok(ekran(c, 1), "[draw] §72\n");
        var(ekran(c, 2), "[draw] §72\n", "[draw] §76\n");
        // One scroll up moves the offset to 1, showing ranks 2 to 6.
        yok(ekran(c, 2), "[draw] §77\n");
        // The order of the two towns is not asserted: x is whichever opens first and y the one
        // after ▶, and sorting only checks that both appear.
        String x = kasaba(ekran(c, 3)), y = kasaba(ekran(c, 4));
        assertEquals(List.of("Ankara", "İzmir"), List.of(x, y).stream().sorted().toList());
        // The side is chosen for y only; ▶ wraps back to x, ◀ to y.
        assertEquals(List.of(x, y), List.of(kasaba(ekran(c, 5)), kasaba(ekran(c, 6))));
        var(ekran(c, 5), "#5 button \"§b🛡 Ben Savunanım\" active visible", "#3 button \"▶\" active visible");
        var(ekran(c, 6), "#5 button \"§b🛡 Ben Savunanım\" active hidden",
                "[draw] §6★ §7Bireysel: §fK: 0 §7| §fD: 0 §7| §fK/D: 0.00\n");
        // Button 6 leaves the screen with no siege data and no right arrow.
        var(ekran(c, 7), "[draw] §7Kuşatma verisi yok\n", SAG_GIZLI);
    }

    @Test
    void formatEkraniParcalarRolVerirKaydeder(@TempDir Path d) throws Exception {
        ayarla(d, "");
        // The typed line keeps its chat log prefix; click 1 splits it into one button per token.
        String c = oyna(d, "Ali", "open FormatKurulumEkrani", "type 0 [12:00:01] [Render thread/INFO]: [CHAT] "
                + "[Mavi Birlik] Ankara Kuşatması - Savunucu Veli_7, Ahmet_42 tarafından öldürüldü.",
                "click 1", "screen", "click 9", "click 10", "screen", "click 5", "screen", "click 2");
        // The log prefix is dropped and the bracketed nation stays one token, so the nine tokens
        // run from #4 to #12.
        var(ekran(c, 1), "  #4 button \"[Mavi Birlik]\" active visible\n  #5 button \"Ankara\"",
                "  #12 button \"öldürüldü.\"");
        yok(ekran(c, 1), "#13");
        // victim is taken, so the next token skips to attacker
        var(ekran(c, 2), "#9 button \"[victim]\"", "#10 button \"[attacker]\"", "#2 button \"§a✔ Kaydet\" inactive");
        // Save becomes active only once the town is also tagged.
        var(ekran(c, 3), "#5 button \"[town]\"", "#2 button \"§a✔ Kaydet\" active");
        // Tagged tokens become placeholders in the saved format, and the comma after the victim's
        // name is not kept.
        var(Files.readString(d.resolve("config/townyutils_sunucular.json")), "\"siegewarFormat\": "
                + "\"[Mavi Birlik] [town] Kuşatması - Savunucu [victim] [attacker] tarafından öldürüldü.\"");
    }

    // ---- rules ----

    @Test
    void oldurmeKalibiVeRolEslemesi(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        // The first line has no score suffix and a victim written "Ali!"; it still matches, with
        // the name read as Ali.
        String c = oyna(d, "Ali", "recv [Kızıl] Yeni Ankara Kuşatması - Kuşatmacı Ali!, Veli_7 tarafından öldürüldü.",
                olum("Yeni Ankara", K, "Can", "Veli_7"), olum("Yeni Ankara", S, "Veli_7", "Ali"),
                olum("Bursa", "Gözcü", "Can", "Ali"), olum("Bursa", S, "Can", "!!!"), "open KusatmaEkrani", "screen");
        // A killer made only of punctuation leaves the attacker empty, which is reported as
        // missing data.
        var(c, "MATCH! attacker=Veli_7, victim=Ali, town=Yeni Ankara, role=Kuşatmacı, nation=Kızıl\n",
                "Eksik veri — attacker=, town=Bursa");
        assertEquals(4, say(c, "MATCH!"), c); // an unknown role word does not match
        // A besieger victim makes the killer a defender, and the other way round.
        var(ekran(c, 1), kd("§c⚔ KUŞATAN", 1, 2), kd("§b🛡 SAVUNAN", 2, 1), "[draw] §fAli\n", SAG_GIZLI);
    }

    @Test
    void mesajIkiSaniyeUcluBesSaniyeTekrarPenceresi(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        String m = olum(S, "Veli_7", "Ahmet_42");
        String c = oyna(d, "Ali", m, "tick 39", m, // 1950 ms: same text dropped
                "tick 1", m, // 2000 ms: read again, but the triple is inside 5 s
                "tick 59", "recv [Mavi Birlik] ankara Kuşatması - Savunucu VELI_7, ahmet_42 tarafından öldürüldü.",
                "tick 1", m, // 5000 ms: counted again
                "open KusatmaEkrani", "screen");
        // Four lines print MATCH, but only those at 0 and 5000 ms add a kill. The case-changed
        // line at 4950 ms counts as the same killer, victim and town, so names and town are
        // compared ignoring case.
        assertEquals(4, say(c, "MATCH!"), c);
        var(ekran(c, 1), "[draw] §fAhmet_42\n[draw] §a2\n[draw] §c0\n", SAG_GIZLI);
    }

    @Test
    void imzaYuklemedeDenetlenir(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        oyna(d, "Ali", olum(S, "Veli_7", "Ahmet_42"));
        Path json = d.resolve("config/townyutils_siegewar.json"), sig = d.resolve("config/townyutils_siegewar.sig");
        // Whitespace around the JSON and the signature does not count.
        Files.writeString(json, Files.readString(json) + "\n\n");
        Files.writeString(sig, Files.readString(sig) + "\n");
        // Extra whitespace added to both files still passes the check, and the one stored siege is
        // loaded.
        var(oyna(d, "Ali"), "Yerel istatistikler yüklendi (1 kuşatma).");
        Files.delete(sig);
        // Without the signature file the data counts as changed and is reset.
        var(oyna(d, "Ali"), "dışarıdan değiştirilmiş");
        var(Files.readString(json), "\"kasabaTablolari\": {}");
        yok(oyna(d, "Ali"), "dışarıdan değiştirilmiş"); // written again with its signature
    }

    @Test
    void kenarCubuguSatirVeBaslikAyristirma(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        // The İzmir title is spelled without Turkish letters, and its besieger line uses Ş.
        String c = oyna(d, "Ali", "scoreboard §6İzmir Kusatmasi|KUŞ: Ak|§cSVN: Kara", "tick 80",
                "scoreboard Bursa Kuşatması|KUS: Ak|Puan: 5", "tick 40",
                "scoreboard §eBursa Kuşatması|Puan: 5|§bSAV: Kara|§cKUS: Ak", "tick 40");
        // Read twice, logged once; a board without a defender line records nothing.
        assertEquals(1, say(c, "Kuşatma tespit edildi: İzmir — KUS: Ak, SVN: Kara\n"), c);
        assertEquals(1, say(c, "tespit edildi: Bursa"), c);
        // The later Bursa board has its lines in another order, other colours and the SAV label,
        // and still yields KUS and SVN.
        var(c, "Kuşatma tespit edildi: Bursa — KUS: Ak, SVN: Kara\n");
        yok(c, "[command]"); // the mod opened no /sw hud, so it closes none
    }

    @Test
    void resCevabiAyristirma(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        // The kill triggers /res for the killer after 40 ticks and for the victim after 40 more.
        String c = oyna(d, "Ali", olum(S, "Veli_7", "Ahmet_42"), "tick 40",
                "recv .oOo.____.[ Başka ].____.oOo.", "recv .oOo.____.[ Ahmet_42 ].____.oOo.",
                "recv §2Kasaba: §aAnkara", "recv merhaba", "recv ______________", "tick 40",
                "recv §2Nation: §aMavi Birlik Bank: 100", "recv ______________", "recv §2Ülke: §aKızıl");
        // A framed header for another player and lines not in the reply's format stay in chat. The
        // victim's reply has no header, and its nation is cut before the Bank field.
        var(c, "[chat] .oOo.____.[ Başka ].____.oOo.\n", "[chat] merhaba\n",
                "Veli_7 → Mavi Birlik ulusu tespit edildi", "[chat] §2Ülke: §aKızıl\n"); // last: no reply awaited
        // The killer's block holds only a town line, so no nation is found for Ahmet_42.
        yok(c, "[chat] §2Kasaba", "[chat] ___", "Ahmet_42 →");
    }

    @Test
    void liderlikTablosuOnceCokKillSonraAzOlum(@TempDir Path d) throws Exception {
        ayarla(d, ACIK);
        String c = oyna(d, "Ali", olum(S, "V1", "C"), olum(K, "A", "V1"), olum(S, "V2", "A"), olum(S, "V3", "A"),
                olum(S, "V4", "B"), olum(S, "V5", "B"), "open KusatmaEkrani", "screen");
        // B 2/0, A 2/1, C 1/0, V1 1/1, then 0/1.
        assertEquals(List.of("[draw] §fB", "[draw] §fA", "[draw] §fC", "[draw] §fV1"),
                ekran(c, 1).lines().filter(s -> s.startsWith("[draw] §f")).limit(4).toList());
    }
}
