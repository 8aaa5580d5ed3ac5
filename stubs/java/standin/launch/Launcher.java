// Stand-in for Fabric Loader's launcher, not the real loader: it starts the real Mixin with the
// configurations fabric.mod.json names, loads every mixin target so that a broken mixin fails the
// start, calls the client entrypoints and runs the stand-in game's console.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static IMixinTransformer transformer;
    private static JsonObject modJson;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        calistir(args, new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.exit(0);
    }

    /**
     * Starts a fresh game on this JVM and runs the console until its input ends or it reads quit.
     * The shutdown hooks the game registered are run at the end, as quitting the game runs them.
     */
    public static void calistir(String[] args, Reader girdi) throws Exception {
        mixinBaslat();
        URL siniflar = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
        GameClassLoader loader = new GameClassLoader(new URL[] {siniflar}, Launcher.class.getClassLoader(), transformer);
        StandInMixinService.oyunYukleyici = loader;
        for (Config config : Mixins.getConfigs()) {
            IMixinConfig mixinConfig = config.getConfig();
            for (String hedef : mixinConfig.getTargets()) {
                Class.forName(hedef.replace('/', '.'), false, loader);
            }
        }
        Map<Thread, Thread> onceki = kapanisKancalari();
        Class<?> konsol = Class.forName("standin.Console", true, loader);
        Method run = konsol.getMethod("run", String[].class, BufferedReader.class, List.class, List.class);
        run.invoke(null, args, new BufferedReader(girdi), girisNoktalari("client"), girisNoktalari("modmenu"));
        if (onceki != null) {
            for (Thread kanca : kapanisKancalari().keySet()) {
                if (onceki.containsKey(kanca)) continue;
                Runtime.getRuntime().removeShutdownHook(kanca);
                kanca.run();
            }
        }
    }

    private static synchronized void mixinBaslat() throws Exception {
        if (transformer != null) return;
        try (Reader r = new InputStreamReader(Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            modJson = JsonParser.parseReader(r).getAsJsonObject();
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement config : modJson.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = StandInMixinService.transformerOlustur();
    }

    private static List<String> girisNoktalari(String tur) {
        List<String> siniflar = new ArrayList<>();
        JsonObject girisler = modJson.getAsJsonObject("entrypoints");
        if (girisler != null && girisler.has(tur)) {
            for (JsonElement e : girisler.getAsJsonArray(tur)) siniflar.add(e.getAsString());
        }
        return siniflar;
    }

    /** The JVM's shutdown hooks, where the JVM lets them be read (tests open java.lang for it). */
    @SuppressWarnings("unchecked")
    private static Map<Thread, Thread> kapanisKancalari() {
        try {
            Field hooks = Class.forName("java.lang.ApplicationShutdownHooks").getDeclaredField("hooks");
            hooks.setAccessible(true);
            synchronized (Class.forName("java.lang.ApplicationShutdownHooks")) {
                return new IdentityHashMap<>((Map<Thread, Thread>) hooks.get(null));
            }
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
