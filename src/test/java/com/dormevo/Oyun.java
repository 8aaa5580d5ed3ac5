package com.dormevo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.launch.Launcher;

/**
 * Starts the stand-in game with the mod in this JVM, as the README's start command does, feeds it
 * console lines and returns everything it printed (tests show it in their failure messages).
 */
final class Oyun {
    private Oyun() {
    }

    /** secenekler: the launcher's options after --gameDir, e.g. "--username Ali --mods sodium". */
    static String calistir(Path oyunDizini, String secenekler, String... satirlar) throws Exception {
        PrintStream eski = System.out;
        ByteArrayOutputStream cikti = new ByteArrayOutputStream();
        System.setOut(new PrintStream(cikti, true, StandardCharsets.UTF_8));
        try {
            String[] args = ("--gameDir " + oyunDizini + " " + secenekler).split(" ");
            Launcher.calistir(args, new StringReader(String.join("\n", satirlar) + "\nquit\n"));
        } finally {
            System.setOut(eski);
        }
        return cikti.toString(StandardCharsets.UTF_8);
    }
}
