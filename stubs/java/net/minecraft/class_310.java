// Stand-in for Minecraft's MinecraftClient (class_310), not the real game: the fields and calls
// the mod uses; the console fills them in as the player joins and leaves a server.
package net.minecraft;

import java.io.File;

public class class_310 {
    private static class_310 instance;

    /** world */
    public class_638 field_1687;
    /** player */
    public class_746 field_1724;
    /** currentScreen */
    public class_437 field_1755;
    /** inGameHud */
    public final class_329 field_1705 = new class_329();
    /** options */
    public final class_315 field_1690;
    /** runDirectory */
    public final File field_1697;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** worldRenderer: present only while in a world */
    public class_761 field_1769;

    private final class_898 entityRenderDispatcher = new class_898();
    private final class_374 toastManager = new class_374();
    private class_634 networkHandler;
    private class_642 currentServerEntry;

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        this.field_1690 = new class_315(new File(runDirectory, "options.txt"));
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen: the new screen is initialised at the window's scaled size. */
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, 480, 320);
        }
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    /** getNetworkHandler */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getCurrentServerEntry */
    public class_642 method_1558() {
        return currentServerEntry;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getToastManager */
    public class_374 method_1566() {
        return toastManager;
    }

    /** Stand-in only: what joining or leaving a server sets. */
    public void baglantiAyarla(class_638 world, class_746 player, class_634 handler, class_642 server) {
        this.field_1687 = world;
        this.field_1724 = player;
        this.networkHandler = handler;
        this.currentServerEntry = server;
        this.field_1769 = world == null ? null : new class_761();
    }
}
