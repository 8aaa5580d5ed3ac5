// Stand-in for Fabric Loader's FabricLoader, not the real loader: the config directory and the
// loaded mod ids, both set by the stand-in launcher.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path configDir = Path.of("config");
    private final Set<String> mods = new HashSet<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public void ayarla(Path configDir, Set<String> mods) {
        this.configDir = configDir;
        this.mods.addAll(mods);
    }
}
