/*
 * Starts the game with the mod once, with no saved settings, and checks in the printed log that
 * the mod loaded without error and that joining shows no screen before VeriOnayEkrani opens during
 * the ticks.
 */
package com.dormevo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaslatmaTest {

    @Test
    void oyunModlaBaslarTickAtarVeKapanir(@TempDir Path dizin) throws Exception {
        // Every mixin target is loaded before the console starts, so a broken mixin throws here.
        String cikti = Oyun.calistir(dizin, "--username Ali", "join play.example.net", "tick 20");

        assertTrue(cikti.contains("TownyUtils Yukleniyor..."), cikti);
        assertFalse(cikti.contains("Mod yuklenirken hata olustu"), cikti);
        assertTrue(cikti.contains("[join] play.example.net\n[screen] none"), cikti);
        assertTrue(cikti.contains("[screen] VeriOnayEkrani"), cikti);
        // The log ends with the host's answer to the quit that Oyun.calistir appends after the
        // given lines.
        assertTrue(cikti.endsWith("[host] quit\n"), cikti);
    }
}
