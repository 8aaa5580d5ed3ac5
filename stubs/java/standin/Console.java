// Stand-in game's console, not part of the real game: it plays the game and its server around
// the mod, one command a line, and prints what the game would show.
package standin;

import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_8113;

public final class Console {
    private static final Map<String, Integer> TUSLAR = Map.of(
            "insert", 260, "delete", 261, "home", 268, "end", 269, "page_up", 266, "page_down", 267);

    private final class_310 client;
    private final String kullanici;
    private final List<ModMenuApi> modMenu = new ArrayList<>();

    private Console(class_310 client, String kullanici) {
        this.client = client;
        this.kullanici = kullanici;
    }

    public static void run(String[] args, BufferedReader girdi, List<String> clientGiris, List<String> modMenuGiris) throws Exception {
        String kullanici = "Oyuncu";
        File oyunDizini = new File("run");
        Set<String> modlar = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username" -> kullanici = args[i + 1];
                case "--gameDir" -> oyunDizini = new File(args[i + 1]);
                case "--mods" -> modlar.addAll(Arrays.asList(args[i + 1].split(",")));
                default -> System.out.println("[host] unknown option " + args[i]);
            }
        }
        File config = new File(oyunDizini, "config");
        config.mkdirs();
        FabricLoader.getInstance().ayarla(config.toPath(), modlar);
        Console konsol = new Console(new class_310(oyunDizini), kullanici);
        System.out.println("[host] stand-in game started: user " + kullanici + ", game dir " + oyunDizini);

        for (String sinif : clientGiris) {
            ((ClientModInitializer) Class.forName(sinif).getConstructor().newInstance()).onInitializeClient();
        }
        for (String sinif : modMenuGiris) {
            konsol.modMenu.add((ModMenuApi) Class.forName(sinif).getConstructor().newInstance());
        }
        konsol.client.method_1507(new class_442());

        String satir;
        while ((satir = girdi.readLine()) != null) {
            satir = satir.strip();
            if (satir.isEmpty() || satir.startsWith("#")) continue;
            System.out.println("> " + satir);
            if (satir.equals("quit")) break;
            try {
                konsol.komut(satir);
            } catch (Exception e) {
                System.out.println("[host] error: " + e);
                e.printStackTrace();
            }
        }
        konsol.ayril();
        System.out.println("[host] quit");
    }

    private void komut(String satir) throws Exception {
        String[] p = satir.split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        String[] a = arg.isEmpty() ? new String[0] : arg.split("\\s+");
        switch (p[0]) {
            case "join" -> katil(arg);
            case "leave" -> {
                ayril();
                client.method_1507(new class_442());
            }
            case "tick" -> tick(a.length > 0 ? Integer.parseInt(a[0]) : 1);
            case "recv" -> {
                if (dunyaYok()) return;
                class_2561 mesaj = class_2561.method_43470(arg);
                // The message always reaches the chat after the GAME event, never the action bar;
                // Fabric's allow and modify events for game messages are never fired, so a mod
                // cannot cancel or change one here.
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(mesaj, false);
                client.field_1705.method_1743().method_1812(mesaj);
            }
            case "key" -> tus(arg.toLowerCase());
            case "screen" -> ekran();
            case "click" -> {
                class_339 w = widget(a[0]);
                if (w == null) return;
                if (!(w instanceof class_4185 buton)) System.out.println("[host] widget " + a[0] + " is not a button");
                else if (!w.field_22764 || !w.field_22763) System.out.println("[host] button " + a[0] + " is " + (w.field_22764 ? "inactive" : "hidden"));
                else buton.bas();
            }
            case "type" -> {
                class_339 w = widget(a[0]);
                String[] alanVeMetin = arg.split("\\s+", 2);
                String metin = alanVeMetin.length > 1 ? alanVeMetin[1] : "";
                if (w instanceof class_342 alan) alan.yaz(metin);
                else if (w != null) System.out.println("[host] widget " + a[0] + " is not a text field");
            }
            case "scroll" -> {
                if (client.field_1755 != null) {
                    client.field_1755.method_25401(Double.parseDouble(a[0]), Double.parseDouble(a[1]), 0, Double.parseDouble(a[2]));
                }
            }
            case "esc" -> {
                if (client.field_1755 != null) client.field_1755.method_25419();
            }
            case "modmenu" -> {
                for (ModMenuApi api : modMenu) {
                    class_437 ekran = api.getModConfigScreenFactory().create(client.field_1755);
                    if (ekran != null) client.method_1507(ekran);
                    else System.out.println("[host] ModMenu: no config screen");
                }
            }
            case "open" -> {
                String sinif = arg.contains(".") ? arg : "com.dormevo." + arg;
                client.method_1507((class_437) Class.forName(sinif).getConstructor(class_437.class).newInstance(client.field_1755));
            }
            case "player" -> {
                if (dunyaYok()) return;
                GameProfile profil = profil(a[0]);
                client.field_1687.ekle(new class_742(profil, d(a[1]), d(a[2]), d(a[3]), a.length > 4 && a[4].equals("sneak")));
                client.method_1562().method_2880().add(new class_640(profil));
            }
            case "hologram" -> {
                if (dunyaYok()) return;
                String[] h = arg.split("\\s+", 4);
                client.field_1687.ekle(new class_8113.class_8123(d(h[0]), d(h[1]), d(h[2]), h.length > 3 ? h[3] : ""));
            }
            case "entity" -> {
                if (dunyaYok()) return;
                client.field_1687.ekle(a[0].endsWith("_display") ? new class_8113(a[0], d(a[1]), d(a[2]), d(a[3]))
                        : new class_1297(a[0], a[0], d(a[1]), d(a[2]), d(a[3]), a.length > 4 && a[4].equals("invisible")));
            }
            case "scoreboard" -> {
                if (dunyaYok()) return;
                String[] s = arg.split("\\|");
                client.field_1687.method_8428().kenarCubugu(s[0], Arrays.asList(s).subList(1, s.length));
            }
            case "render" -> render();
            default -> System.out.println("[host] unknown command: " + p[0]);
        }
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static GameProfile profil(String isim) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + isim).getBytes(StandardCharsets.UTF_8)), isim);
    }

    private boolean dunyaYok() {
        if (client.field_1687 != null) return false;
        System.out.println("[host] not connected to a server");
        return true;
    }

    private void katil(String adres) {
        if (client.field_1687 != null) ayril();
        class_638 dunya = new class_638();
        class_634 baglanti = new class_634();
        GameProfile profil = profil(kullanici);
        class_746 oyuncu = new class_746(profil, baglanti);
        dunya.ekle(oyuncu);
        baglanti.method_2880().add(new class_640(profil));
        client.baglantiAyarla(dunya, oyuncu, baglanti, new class_642(adres));
        System.out.println("[join] " + adres);
        client.method_1507(null);
    }

    private void ayril() {
        if (client.field_1687 == null) return;
        client.baglantiAyarla(null, null, null, null);
        System.out.println("[leave]");
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            Saat.ilerle(50);
            // Fabric's START_CLIENT_TICK event is never invoked, so mods see only END_CLIENT_TICK,
            // with no game state changing between ticks.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    private void tus(String ad) {
        Integer kod = TUSLAR.get(ad);
        if (kod == null && ad.length() == 1) kod = (int) Character.toUpperCase(ad.charAt(0));
        if (kod == null) {
            System.out.println("[host] unknown key " + ad);
            return;
        }
        // As in the game, a key goes to the open screen, and to the key bindings only without one.
        if (client.field_1755 == null) {
            boolean bagli = false;
            for (class_304 tus : KeyBindingHelper.KAYITLI) {
                if (tus.getKod() == kod) {
                    tus.bas();
                    bagli = true;
                }
            }
            if (!bagli) System.out.println("[host] no key binding on " + ad);
        }
        tick(1);
    }

    private class_339 widget(String no) {
        int i = Integer.parseInt(no);
        if (client.field_1755 != null && i >= 0 && i < client.field_1755.getWidgets().size()) {
            return client.field_1755.getWidgets().get(i);
        }
        System.out.println("[host] no widget " + no + " on the open screen");
        return null;
    }

    private void ekran() {
        class_437 ekran = client.field_1755;
        if (ekran == null) {
            System.out.println("[screen] none");
            return;
        }
        // One frame first, since drawing may show or hide widgets; then the widgets as drawn.
        class_332 context = new class_332();
        ekran.method_25420(context, 0, 0, 0);
        ekran.method_25394(context, 0, 0, 0);
        System.out.println("[screen] " + ekran.getClass().getSimpleName() + " \"" + ekran.method_25440().getString() + "\"");
        List<class_339> widgets = ekran.getWidgets();
        for (int i = 0; i < widgets.size(); i++) {
            class_339 w = widgets.get(i);
            String tur = w instanceof class_342 ? "textfield" : "button";
            String etiket = w instanceof class_342 alan
                    ? "\"" + alan.method_1882() + "\"" + (alan.method_1882().isEmpty() && alan.getPlaceholder() != null ? " (" + alan.getPlaceholder().getString() + ")" : "")
                    : "\"" + w.method_25369().getString() + "\"";
            System.out.println("  #" + i + " " + tur + " " + etiket + (w.field_22763 ? " active" : " inactive") + (w.field_22764 ? " visible" : " hidden"));
        }
    }

    private void render() {
        if (dunyaYok()) return;
        for (class_1297 entity : client.field_1687.method_18112()) {
            // The local player is never drawn, as in first person; the game draws it in
            // third-person view.
            if (entity == client.field_1724) continue;
            Cizim.temizle();
            // Each entity is drawn at its world position on a fresh matrix stack with tick
            // progress 0, where the game passes its position minus the camera's.
            client.method_1561().method_3954(entity, entity.method_23317(), entity.method_23318(), entity.method_23321(), 0f,
                    new class_4587(), Cizim.SAGLAYICI, 0xF000F0);
            StringBuilder sb = new StringBuilder("[render] ");
            if (entity instanceof class_742 oyuncu) {
                sb.append("player ").append(oyuncu.method_7334().getName());
                sb.append(": hitbox ").append(Cizim.cizgiler());
                sb.append(" | label ").append(Cizim.metinler().isEmpty() ? "none" : String.join(", ", Cizim.metinler()));
                sb.append(String.format(" | team #%06X", entity.method_22861()));
            } else if (entity instanceof class_8113.class_8123 yazi) {
                sb.append("text_display \"").append(yazi.metin()).append("\": ");
                sb.append(Cizim.metinler().isEmpty() ? "hidden" : "shown");
                sb.append(" | hitbox ").append(Cizim.cizgiler());
            } else {
                sb.append(entity.getTur()).append(entity.method_5767() ? " (invisible)" : "");
                sb.append(": hitbox ").append(Cizim.cizgiler());
            }
            System.out.println(sb);
        }
    }
}
