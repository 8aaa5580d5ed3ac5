// Stand-in for Fabric API's KeyBindingHelper, not the real API: registered key bindings are kept
// for the console's key command.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    public static final List<class_304> KAYITLI = new ArrayList<>();

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        KAYITLI.add(keyBinding);
        return keyBinding;
    }
}
