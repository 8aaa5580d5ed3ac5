// Stand-in for Minecraft's ClientPlayerEntity (class_746), not the real game: the local player,
// whose messages go to the chat HUD or the action bar.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** networkHandler */
    public final class_634 field_3944;

    public class_746(GameProfile profile, class_634 networkHandler) {
        super(profile, 0, 64, 0, false);
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        class_310 client = class_310.method_1551();
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.method_1743().method_1812(message);
    }
}
