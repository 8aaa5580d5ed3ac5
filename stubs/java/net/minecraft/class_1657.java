// Stand-in for Minecraft's PlayerEntity (class_1657), not the real game: a player with a profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final boolean sneaking;

    protected class_1657(GameProfile profile, double x, double y, double z, boolean sneaking) {
        super("player", profile.getName(), x, y, z, false);
        this.profile = profile;
        this.sneaking = sneaking;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    /** sendMessage: other players' messages go nowhere. */
    public void method_7353(class_2561 message, boolean overlay) {
    }
}
