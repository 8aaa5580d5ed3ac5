/*
 * Applies a fixed low-cost graphics profile to the client and can undo it from backups. uygula
 * first requires both the sodium and sodium-extra mods to be loaded. It then backs up the two
 * Sodium config files and options.txt to ".bak" copies through yedekleDosya, overwrites both
 * Sodium files with the embedded JSON texts, and rewrites matching keys in options.txt from
 * HEDEF_AYARLAR. It finishes by calling client.field_1690.method_1636() and, when set,
 * client.field_1769.method_3279(). geriYukle copies whichever backups exist back over the live
 * files and makes the same calls, so it only has something to restore after uygula has created
 * backups.
 */
package com.dormevo.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class PerformansOptimizasyonu {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Maps an options.txt key, the text before the first colon, to the exact text written after
     * that colon; values are inserted verbatim, with no quoting or conversion.
     */
    private static final Map<String, String> HEDEF_AYARLAR = new HashMap<>();

    static {
        HEDEF_AYARLAR.put("enableVsync", "false");
        HEDEF_AYARLAR.put("entityShadows", "false");
        HEDEF_AYARLAR.put("biomeBlendRadius", "0");
        // Unlike the other entries, this value carries its own quote characters, so the written
        // line is renderClouds:"false".
        HEDEF_AYARLAR.put("renderClouds", "\"false\"");
        HEDEF_AYARLAR.put("renderDistance", "2");
        HEDEF_AYARLAR.put("simulationDistance", "5");
        HEDEF_AYARLAR.put("entityDistanceScaling", "0.5");
        HEDEF_AYARLAR.put("particles", "2");
        HEDEF_AYARLAR.put("maxFps", "260");
        HEDEF_AYARLAR.put("graphicsMode", "0");
        HEDEF_AYARLAR.put("ao", "false");
        HEDEF_AYARLAR.put("prioritizeChunkUpdates", "0");
    }

    /**
     * Throws IllegalStateException when either mod is missing. I/O errors are caught and only
     * logged, so a caller cannot tell from a normal return whether every file was written.
     */
    public static void uygula(class_310 client) {
        // A null client returns before any mod check or file access, so nothing is changed and no
        // exception is raised.
        if (client == null) return;

        boolean hasSodium = FabricLoader.getInstance().isModLoaded("sodium");
        boolean hasSodiumExtra = FabricLoader.getInstance().isModLoaded("sodium-extra");

        // Either mod being absent trips this, and it runs before any backup or write, so a missing
        // mod leaves every file untouched.
        if (!hasSodium || !hasSodiumExtra) {
            // Yerelleştirilmiş uyarı mesajı
            String msg = class_2561.method_43471("townyutils.chat.sodium_missing").getString();
            System.err.println(msg);
            // Only IOException is caught below, so this exception reaches the caller after the
            // localized message has been printed to stderr.
            throw new IllegalStateException("Sodium ve Sodium Extras tespit edilemedi!");
        }

        try {
            File configDir = FabricLoader.getInstance().getConfigDir().toFile();
            File sodiumFile = new File(configDir, "sodium-options.json");
            File sodiumExtraFile = new File(configDir, "sodium-extra-options.json");
            // options.txt lives under client.field_1697 rather than the loader config directory;
            // geriYukle builds the same three paths, so the two methods must stay in step.
            File optionsFile = new File(client.field_1697, "options.txt");

            // Tüm dosyaların yedeklerini al
            yedekleDosya(sodiumFile);
            yedekleDosya(sodiumExtraFile);
            yedekleDosya(optionsFile);

            // Runs after the backups, so each .bak holds the previous content. The whole file is
            // replaced, not merged: keys the user had that are absent from the embedded JSON are
            // dropped. If the file did not exist, no backup was made and geriYukle cannot undo
            // this write.
            Files.writeString(sodiumFile.toPath(), SODIUM_JSON);
            Files.writeString(sodiumExtraFile.toPath(), SODIUM_EXTRA_JSON);

            // Vanilla ayarları (options.txt) güncelle
            if (optionsFile.exists()) {
                // A missing options.txt is neither created nor backed up, and keys from
                // HEDEF_AYARLAR that do not already appear in the file are never added.
                List<String> lines = Files.readAllLines(optionsFile.toPath());
                for (int i = 0; i < lines.size(); i++) {
                    var line = lines.get(i);
                    // Splits on the first colon only, so a value containing colons stays attached
                    // to its key. For example, in "key_key.attack:key.mouse.left" the key is
                    // "key_key.attack", which is not in the map, and the line is left unchanged.
                    int splitIndex = line.indexOf(':');
                    if (splitIndex != -1) {
                        var key = line.substring(0, splitIndex);
                        if (HEDEF_AYARLAR.containsKey(key)) {
                            // Example: "renderDistance:12" yields key "renderDistance", found in
                            // the map, so the line becomes "renderDistance:2"; the old value is
                            // discarded entirely.
                            lines.set(i, key + ":" + HEDEF_AYARLAR.get(key));
                        }
                    }
                }
                // Lines without a colon and lines with unknown keys are written back unchanged.
                // Lines are joined with "\n" and a trailing newline is added, whatever separators
                // the file used before.
                Files.writeString(optionsFile.toPath(), String.join("\n", lines) + "\n");
            }

            // Reached only when every write above succeeded; an IOException jumps straight to the
            // catch and skips both calls.
            client.field_1690.method_1636();
            // field_1769 can be null, and the second call is made only when it is set.
            if (client.field_1769 != null) {
                client.field_1769.method_3279();
            }

        } catch (IOException e) {
            // A failure here can leave a partial result: files written before the error stay
            // changed while later ones keep their old content. Any backups already made remain for
            // geriYukle.
            e.printStackTrace();
            System.err.println("Performans ayarları uygulanırken hata oluştu: " + e.getMessage());
        }
    }

    /**
     * Copies a file to "<name>.bak" in the same directory. Missing files and directories are
     * skipped, and an existing backup is kept, so applying again does not replace the original
     * settings with optimized ones. A copy failure is only logged, so the caller goes on to
     * overwrite the original without a backup.
     */
    private static void yedekleDosya(File orijinal) {
        if (!orijinal.exists() || orijinal.isDirectory()) return;
        // The backup name is the original name plus ".bak", e.g. "sodium-options.json" becomes
        // "sodium-options.json.bak". geriYukle looks for exactly these names.
        var yedek = new File(orijinal.getParentFile(), orijinal.getName() + ".bak");
        if (yedek.exists()) return;
        try {
            Files.copy(orijinal.toPath(), yedek.toPath());
        } catch (IOException e) {
            System.err.println("Yedekleme hatası (" + orijinal.getName() + "): " + e.getMessage());
        }
    }

    /**
     * Restores each of the three files independently from its ".bak" copy and throws
     * IllegalStateException when not a single copy succeeded. A null client returns without doing
     * anything.
     */
    public static void geriYukle(class_310 client) {
        if (client == null) return;
        // Set by any one successful copy, so restoring only some of the files still counts as
        // success.
        boolean yedekBulundu = false;
        var configDir = FabricLoader.getInstance().getConfigDir().toFile();
        var sodiumFile = new File(configDir, "sodium-options.json");
        var sodiumExtraFile = new File(configDir, "sodium-extra-options.json");
        var optionsFile = new File(client.field_1697, "options.txt");

        var sodiumBak = new File(configDir, "sodium-options.json.bak");
        if (sodiumBak.exists()) {
            try {
                // REPLACE_EXISTING is needed because the live file normally exists after uygula.
                // The copy leaves the .bak in place, so a later uygula keeps it instead of backing
                // up the optimized settings.
                Files.copy(sodiumBak.toPath(), sodiumFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                yedekBulundu = true;
            } catch (IOException ignored) {}
        }


        var extraBak = new File(configDir, "sodium-extra-options.json.bak");
        if (extraBak.exists()) {
            try {
                // A failed copy is swallowed silently and simply leaves yedekBulundu unchanged, so
                // the other backups are still tried.
                Files.copy(extraBak.toPath(), sodiumExtraFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                yedekBulundu = true;
            } catch (IOException ignored) {}
        }

        // options.txt yedeği
        var optionsBak = new File(client.field_1697, "options.txt.bak");
        // This backup sits beside options.txt under client.field_1697, not in the config directory
        // used for the two Sodium backups.
        if (optionsBak.exists()) {
            try {
                Files.copy(optionsBak.toPath(), optionsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                yedekBulundu = true;
            } catch (IOException ignored) {}
        }

        // The same two calls as at the end of uygula are made only when at least one file was
        // actually restored.
        if (yedekBulundu) {
            client.field_1690.method_1636();
            if (client.field_1769 != null) client.field_1769.method_3279();
        } else {
            // Thrown both when no backup file exists and when every existing backup failed to
            // copy. In either case no calls are made on the client.
            throw new IllegalStateException("Yedek bulunamadı!");
        }
    }

    // sodium-options.json dosyasına yazılan ayarlar
    private static final String SODIUM_JSON = "{\n  \"quality\": {\n    \"weather_quality\": \"FAST\",\n    \"leaves_quality\": \"FAST\",\n    \"enable_vignette\": false\n  },\n  \"advanced\": {\n    \"enable_memory_tracing\": false,\n    \"use_advanced_staging_buffers\": true,\n    \"cpu_render_ahead_limit\": 5\n  },\n  \"performance\": {\n    \"chunk_builder_threads\": 0,\n    \"always_defer_chunk_updates_v2\": true,\n    \"animate_only_visible_textures\": true,\n    \"use_entity_culling\": true,\n    \"use_fog_occlusion\": true,\n    \"use_block_face_culling\": true,\n    \"use_no_error_g_l_context\": true\n  },\n  \"notifications\": {\n    \"has_cleared_donation_button\": true,\n    \"has_seen_donation_prompt\": true\n  }\n}";

    // sodium-extra-options.json dosyasına yazılan ayarlar
    private static final String SODIUM_EXTRA_JSON = "{\n  \"animation_settings\": {\n    \"animation\": false,\n    \"water\": false,\n    \"lava\": false,\n    \"fire\": false,\n    \"portal\": false,\n    \"block_animations\": false,\n    \"sculk_sensor\": false\n  },\n  \"particle_settings\": {\n    \"particles\": false,\n    \"rain_splash\": false,\n    \"block_break\": false,\n    \"block_breaking\": false,\n    \"other\": {\n      \"minecraft:rain\": false,\n      \"minecraft:dolphin\": false,\n      \"minecraft:glow\": false,\n      \"minecraft:heart\": false,\n      \"minecraft:bubble_pop\": false,\n      \"minecraft:falling_dripstone_water\": false,\n      \"minecraft:flame\": false,\n      \"minecraft:sculk_charge_pop\": false,\n      \"minecraft:item_snowball\": false,\n      \"minecraft:nautilus\": false,\n      \"minecraft:trail\": false,\n      \"minecraft:raid_omen\": false,\n      \"minecraft:tinted_leaves\": false,\n      \"minecraft:spore_blossom_air\": false,\n      \"minecraft:falling_obsidian_tear\": false,\n      \"minecraft:pale_oak_leaves\": false,\n      \"minecraft:dripping_lava\": false,\n      \"minecraft:dust\": false,\n      \"minecraft:bubble_column_up\": false,\n      \"minecraft:block_marker\": false,\n      \"minecraft:gust_emitter_small\": false,\n      \"minecraft:happy_villager\": false,\n      \"minecraft:enchant\": false,\n      \"minecraft:wax_on\": false,\n      \"minecraft:campfire_signal_smoke\": false,\n      \"minecraft:wax_off\": false,\n      \"minecraft:sculk_soul\": false,\n      \"minecraft:falling_spore_blossom\": false,\n      \"minecraft:damage_indicator\": false,\n      \"minecraft:infested\": false,\n      \"minecraft:ash\": false,\n      \"minecraft:explosion\": false,\n      \"minecraft:gust\": false,\n      \"minecraft:electric_spark\": false,\n      \"minecraft:gust_emitter_large\": false,\n      \"minecraft:dust_color_transition\": false,\n      \"minecraft:falling_dust\": false,\n      \"minecraft:current_down\": false,\n      \"minecraft:dust_plume\": false,\n      \"minecraft:item_cobweb\": true,\n      \"minecraft:lava\": false,\n      \"minecraft:reverse_portal\": false,\n      \"minecraft:trial_spawner_detection\": false,\n      \"minecraft:bubble\": false,\n      \"minecraft:landing_lava\": false,\n      \"minecraft:sneeze\": false,\n      \"minecraft:dripping_water\": false,\n      \"minecraft:landing_honey\": false,\n      \"minecraft:soul\": false,\n      \"minecraft:note\": false,\n      \"minecraft:mycelium\": false,\n      \"minecraft:explosion_emitter\": false,\n      \"minecraft:underwater\": false,\n      \"minecraft:small_gust\": false,\n      \"minecraft:block\": false,\n      \"minecraft:totem_of_undying\": false,\n      \"minecraft:large_smoke\": false,\n      \"minecraft:ominous_spawning\": false,\n      \"minecraft:item_slime\": false,\n      \"minecraft:instant_effect\": false,\n      \"minecraft:entity_effect\": false,\n      \"minecraft:falling_nectar\": false,\n      \"minecraft:cherry_leaves\": false,\n      \"minecraft:item\": false,\n      \"minecraft:sculk_charge\": false,\n      \"minecraft:elder_guardian\": false,\n      \"minecraft:vault_connection\": false,\n      \"minecraft:poof\": false,\n      \"minecraft:scrape\": false,\n      \"minecraft:sonic_boom\": false,\n      \"minecraft:sweep_attack\": false,\n      \"minecraft:shriek\": false,\n      \"minecraft:portal\": false,\n      \"minecraft:falling_lava\": false,\n      \"minecraft:dragon_breath\": false,\n      \"minecraft:small_flame\": false,\n      \"minecraft:egg_crack\": false,\n      \"minecraft:angry_villager\": false,\n      \"minecraft:block_crumble\": false,\n      \"minecraft:splash\": false,\n      \"minecraft:crit\": false,\n      \"minecraft:soul_fire_flame\": false,\n      \"minecraft:witch\": false,\n      \"minecraft:smoke\": false,\n      \"minecraft:glow_squid_ink\": false,\n      \"minecraft:spit\": false,\n      \"minecraft:falling_honey\": false,\n      \"minecraft:campfire_cosy_smoke\": false,\n      \"minecraft:snowflake\": false,\n      \"minecraft:fishing\": false,\n      \"minecraft:flash\": false,\n      \"minecraft:white_smoke\": false,\n      \"minecraft:falling_water\": false,\n      \"minecraft:squid_ink\": false,\n      \"minecraft:dust_pillar\": true,\n      \"minecraft:dripping_honey\": false,\n      \"minecraft:enchanted_hit\": false,\n      \"minecraft:warped_spore\": false,\n      \"minecraft:dripping_obsidian_tear\": false,\n      \"minecraft:cloud\": false,\n      \"minecraft:end_rod\": false,\n      \"minecraft:firefly\": true,\n      \"minecraft:trial_omen\": false,\n      \"minecraft:composter\": false,\n      \"minecraft:landing_obsidian_tear\": false,\n      \"minecraft:white_ash\": false,\n      \"minecraft:crimson_spore\": false,\n      \"minecraft:dripping_dripstone_water\": false,\n      \"minecraft:effect\": false,\n      \"minecraft:trial_spawner_detection_ominous\": false,\n      \"minecraft:vibration\": false,\n      \"minecraft:falling_dripstone_lava\": false,\n      \"minecraft:dripping_dripstone_lava\": false,\n      \"minecraft:firework\": false,\n      \"minecraft:copper_fire_flame\": true,\n      \"viafabricplus:footstep\": true,\n      \"minecraft:ambient_entity_effect\": false,\n      \"minecraft:gust_dust\": false,\n      \"minecraft:gust_emitter\": false\n    }\n  },\n  \"detail_settings\": {\n    \"sky\": false,\n    \"sun_moon\": false,\n    \"stars\": false,\n    \"rain_snow\": false,\n    \"biome_colors\": false,\n    \"sky_colors\": false\n  },\n  \"render_settings\": {\n    \"fog_distance\": 33,\n    \"fog_start\": 100,\n    \"multi_dimension_fog_control\": false,\n    \"dimensionFogDistance\": {\n      \"minecraft:overworld\": 0,\n      \"minecraft:the_end\": 0\n    },\n    \"light_updates\": false,\n    \"item_frame\": false,\n    \"armor_stand\": false,\n    \"painting\": false,\n    \"piston\": false,\n    \"beacon_beam\": false,\n    \"enchanting_table_book\": false,\n    \"item_frame_name_tag\": false,\n    \"player_name_tag\": true\n  },\n  \"extra_settings\": {\n    \"overlay_corner\": \"TOP_LEFT\",\n    \"text_contrast\": \"NONE\",\n    \"show_fps\": true,\n    \"show_f_p_s_extended\": false,\n    \"show_coords\": false,\n    \"reduce_resolution_on_mac\": false,\n    \"use_adaptive_sync\": false,\n    \"cloud_height\": 192,\n    \"cloud_distance\": 100,\n    \"toasts\": true,\n    \"advancement_toast\": true,\n    \"recipe_toast\": true,\n    \"system_toast\": true,\n    \"tutorial_toast\": true,\n    \"instant_sneak\": false,\n    \"prevent_shaders\": true,\n    \"steady_debug_hud\": true,\n    \"steady_debug_hud_refresh_interval\": 1\n  },\n  \"super_secret_settings\": {\n    \"fetch_sodium_extra_crowdin_translations\": false,\n    \"sodium_extra_crowdin_project_identifier\": \"sodium-extra\",\n    \"fetch_sodium_crowdin_translations\": false,\n    \"sodium_crowdin_project_identifier\": \"sodium-fabric\"\n  }\n}";

}
