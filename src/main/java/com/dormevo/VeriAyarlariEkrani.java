/*
 * Lists every server that the settings manager reports settings for, each with an ON/OFF toggle
 * for data sharing, and saves each change as soon as it is clicked. Up to five rows are shown at a
 * time. Scrolling moves scrollOffset and rebuilds the widgets through method_25426, and
 * method_25394 draws the labels with the same row arithmetic so that they line up with the
 * toggles. Closing returns to the screen passed in.
 */
package com.dormevo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class VeriAyarlariEkrani extends class_437 {
    private final class_437 ebeveyn;
    private final AyarYoneticisi ayarYoneticisi;
    /**
     * Rebuilt from the settings manager on every call to method_25426, so the rows always show the
     * current saved state.
     */
    private List<ServerConfigEntry> serverEntries = new ArrayList<>();
    /**
     * Index of the first visible entry, kept between 0 and size - MAX_VISIBLE, or 0 when five or
     * fewer entries exist.
     */
    private int scrollOffset = 0;
    private static final int MAX_VISIBLE = 5;
    private static final int ITEM_HEIGHT = 22;

    public VeriAyarlariEkrani(class_437 ebeveyn) {
        super(class_2561.method_43471("townyutils.data_settings.title"));
        this.ebeveyn = ebeveyn;
        // The manager is fetched once, when the screen is constructed.
        this.ayarYoneticisi = TownyUtils.getInstance().getAyarYoneticisi();
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // method_25426 runs again after every scroll, so clearing first keeps entries from being
        // added twice.
        serverEntries.clear();
        List<String> servers = ayarYoneticisi.getTumSunucular();
        for (String s : servers) {
            AyarYoneticisi.Ayarlar settings = ayarYoneticisi.getSunucuAyarlari(s);
            if (settings != null) {
                serverEntries.add(new ServerConfigEntry(s, settings));
            }
        }

        method_37063(class_4185.method_46430(class_2561.method_43471("townyutils.menu.back"), button -> {
            this.method_25419();
        }).method_46434(centerX - 100, this.field_22790 - 30, 200, 20).method_46431());

        int startY = centerY - 20;
        // The row count is min(5, size - offset). With 7 servers and an offset of 2, entries 2 to
        // 6 get toggles; an empty list produces only the back button.
        for (int i = 0; i < Math.min(MAX_VISIBLE, serverEntries.size() - scrollOffset); i++) {
            int index = i + scrollOffset;
            ServerConfigEntry entry = serverEntries.get(index);
            int y = startY + i * ITEM_HEIGHT;

            // Flips the flag on the shared settings object, saves it under the server name, and
            // relabels this button in place without rebuilding the screen.
            method_37063(class_4185.method_46430(getToggleText(entry.settings.isVeriPaylasimi()), button -> {
                entry.settings.setVeriPaylasimi(!entry.settings.isVeriPaylasimi());
                ayarYoneticisi.sunucuAyariniKaydet(entry.name, entry.settings);
                button.method_25355(getToggleText(entry.settings.isVeriPaylasimi()));
            }).method_46434(centerX + 20, y, 80, 20).method_46431());
        }
    }

    private class_2561 getToggleText(boolean enabled) {
        return enabled ? class_2561.method_43470("§aON") : class_2561.method_43470("§cOFF");
    }

    /**
     * Scrolling up moves one row back, and scrolling down moves one row forward up to the last
     * full page; with 7 entries the offset stops at 2. The widgets are then rebuilt, and the event
     * always reports as handled.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (verticalAmount < 0) {
            scrollOffset = Math.min(Math.max(0, serverEntries.size() - MAX_VISIBLE), scrollOffset + 1);
        }
        
        this.method_37067();
        this.method_25426();
        return true;
    }

    /**
     * Goes back only when field_22787 is set, and never calls the superclass close.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(ebeveyn);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        context.method_27534(this.field_22793, class_2561.method_43471("townyutils.data_settings.header"), centerX, centerY - 100, 0xFFFFD700);

        context.method_27534(this.field_22793, class_2561.method_43471("townyutils.data_settings.desc1"),
                centerX, centerY - 80, 0xFFAAAAAA);
        context.method_27534(this.field_22793, class_2561.method_43471("townyutils.data_settings.desc2"),
                centerX, centerY - 70, 0xFFAAAAAA);

        context.method_27535(this.field_22793, class_2561.method_43471("townyutils.data_settings.server_list"),
                centerX - 100, centerY - 40, 0xFFFFFFFF);

        // The backing box is sized for five rows whatever number of entries is actually shown.
        context.method_25294(centerX - 105, centerY - 25, centerX + 105, centerY + ITEM_HEIGHT * MAX_VISIBLE + 5, 0x44000000);

        int startY = centerY - 20;
        // Same index and y arithmetic as method_25426, so each label's y + 6 lines up with its
        // toggle.
        for (int i = 0; i < Math.min(MAX_VISIBLE, serverEntries.size() - scrollOffset); i++) {
            int index = i + scrollOffset;
            ServerConfigEntry entry = serverEntries.get(index);
            int y = startY + i * ITEM_HEIGHT;

            String displayName = entry.name;
            // Names longer than 20 characters are cut to 17 characters plus "...", so a
            // 25-character name is shown as exactly 20 characters.
            if (displayName.length() > 20)
                displayName = displayName.substring(0, 17) + "...";
            // The match uses the full name before truncation. The current server gets a yellow
            // marker, and the others get two spaces so that the names stay aligned.
            if (entry.name.equals(ayarYoneticisi.getMevcutSunucuAdi())) {
                displayName = "§e> " + displayName;
            } else {
                displayName = "  " + displayName;
            }

            context.method_25303(this.field_22793, displayName, centerX - 100, y + 6, 0xFFEEEEEE);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Holds the server name together with its live settings object, which the toggle changes
     * directly before saving.
     */
    private static class ServerConfigEntry {
        String name;
        AyarYoneticisi.Ayarlar settings;

        ServerConfigEntry(String n, AyarYoneticisi.Ayarlar s) {
            this.name = n;
            this.settings = s;
        }
    }
}
