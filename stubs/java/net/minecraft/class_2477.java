// Stand-in for Minecraft's Language (class_2477), not the real game: the en_us table of every
// assets/*/lang/en_us.json on the class path; an unknown key reads as itself.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static Map<String, String> tablo;

    static synchronized String cevir(String key) {
        if (tablo == null) {
            tablo = new HashMap<>();
            try {
                Enumeration<URL> dosyalar = class_2477.class.getClassLoader().getResources("assets/townyutils/lang/en_us.json");
                while (dosyalar.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(dosyalar.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                        if (m != null) tablo.putAll(m);
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] " + e);
            }
        }
        return tablo.getOrDefault(key, key);
    }
}
