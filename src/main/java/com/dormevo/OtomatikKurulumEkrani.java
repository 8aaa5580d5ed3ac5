/*
 * Builds a settings menu: toggle buttons that flip a value in ayarlar, relabel themselves and save
 * at once, a target-nation field, colour cyclers, and ally and enemy name lists with remove
 * buttons, plus performance, tutorial and close buttons at the bottom. Layout is computed from the
 * screen centre in method_25426 and computed again with the same constants in method_25394 and
 * method_25401, so all three must change together. The list scroll offsets live in fields. Each
 * list edit or scroll calls reinit, which clears every widget and rebuilds them. The remove
 * buttons then line up with the rows that method_25394 draws at the current offsets.
 */
package com.dormevo;

import com.dormevo.util.PerformansOptimizasyonu;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_370;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * TownyUtils ana menü ekranı
 * Tüm kontrolleri içeren ana arayüz
 */
public class OtomatikKurulumEkrani extends class_437 {

    /**
     * Null when the mod instance or its settings manager is missing. method_25426 then adds no
     * widgets at all, method_25401 passes scrolling to super, and method_25394 skips the lists. A
     * non-null value implies mod is non-null too, which the button handlers rely on.
     */
    private final AyarYoneticisi.Ayarlar ayarlar;
    /**
     * Only dereferenced on paths reached after ayarlar was found non-null, which means this was
     * non-null in the constructor.
     */
    private final TownyUtils mod;
    /**
     * Picks the Back or Close label and decides where method_25419 goes. With a parent the menu
     * returns to it; without one it closes.
     */
    private final class_437 parent;

    // Text inputs for allies/enemies
    private class_342 dostInput;
    /**
     * Recreated on every method_25426 call, so each rebuild yields a new field object with empty
     * text.
     */
    private class_342 dusmanInput;
    /**
     * Stays null outside a world, because it is only created inside the oyunIci branch.
     */
    private class_342 ulusInput;

    // Scroll state for lists
    private int dostScrollOffset = 0;
    /**
     * The offsets are fields, so they survive reinit. method_25426 clamps them each time in case a
     * list shrank.
     */
    private int dusmanScrollOffset = 0;
    /**
     * Each list shows at most this many rows; the rest is reached by scrolling.
     */
    private static final int MAX_VISIBLE_ITEMS = 4;
    /**
     * Vertical step between rows. The remove buttons and the drawn names both use it, so changing
     * it moves both together.
     */
    private static final int ITEM_HEIGHT = 18;

    /**
     * Opened with no parent, for example from the key binding, so the bottom-right button closes
     * the menu instead of going back.
     */
    public OtomatikKurulumEkrani() {
        this(null);
    }

    public OtomatikKurulumEkrani(class_437 parent) {
        // The title is a translation key, resolved when shown.
        super(class_2561.method_43471("townyutils.menu.title"));
        this.mod = TownyUtils.getInstance();
        this.ayarlar = (mod != null && mod.getAyarYoneticisi() != null)
                ? mod.getAyarYoneticisi().getAyarlar()
                : null;
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Without settings no button is added, not even Close. Only the panel and title drawn in
        // method_25394 remain.
        if (ayarlar == null)
            return;

        // All positions hang off the centre. For example, with field_22789 = 640 and field_22790 =
        // 480, centerX is 320 and centerY is 240.
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int buttonWidth = 150;
        int buttonHeight = 20;
        int spacing = 24;

        // Two 150-wide columns with a 10-pixel gap. With centerX 320, column one spans 165 to 315
        // and column two spans 325 to 475.
        int col1X = centerX - 155;
        int col2X = centerX + 5;
        // Rows step 24 down from here. With centerY 240, the rows sit at 105, 129, 153 and 177,
        // and the colour row at 105 + 96 + 12 = 213.
        int topButtonsY = centerY - 135;

        // Outside a world (field_1687 null), only the siege, performance, tutorial and close
        // buttons are built.
        boolean oyunIci = field_22787.field_1687 != null;

        if (oyunIci) {
            // Row 1: Mod Status & My Data
            method_37063(class_4185.method_46430(getModDurumuText(), button -> {
                // Flip, then relabel from the new value, then persist. Every toggle below follows
                // this order, so the label always reflects the saved state.
                ayarlar.setModAktif(!ayarlar.isModAktif());
                button.method_25355(getModDurumuText());
                mod.getAyarYoneticisi().kaydet();
            }).method_46434(col1X, topButtonsY, buttonWidth, buttonHeight).method_46431());

            method_37063(
                    class_4185
                            .method_46430(class_2561.method_43471("townyutils.menu.my_data"),
                                    button -> {
                                        // Passes this as parent, so leaving the data screen can
                                        // come back here.
                                        if (this.field_22787 != null)
                                            this.field_22787.method_1507(new VeriAyarlariEkrani(this));
                                    })
                            .method_46434(col2X, topButtonsY, buttonWidth, buttonHeight).method_46431());

            // Row 2: Hitbox & Auto Setup
            method_37063(class_4185.method_46430(getHitboxText(), button -> {
                ayarlar.setHitboxGoster(!ayarlar.isHitboxGoster());
                button.method_25355(getHitboxText());
                mod.getAyarYoneticisi().kaydet();
            }).method_46434(col1X, topButtonsY + spacing, buttonWidth, buttonHeight).method_46431());

            method_37063(
                    class_4185
                            .method_46430(class_2561.method_43471("townyutils.menu.auto_setup_wizard"),
                                    button -> {
                                        // Clears the current screen before starting the setup. The
                                        // wizard runs with no menu open.
                                        if (this.field_22787 != null)
                                            this.field_22787.method_1507(null);

                                        // Başlat
                                        if (OtomatikKurulum.getInstance() == null) {
                                            new OtomatikKurulum();
                                        }
                                        OtomatikKurulum.getInstance().baslat();
                                    })
                            .method_46434(col2X, topButtonsY + spacing, buttonWidth, buttonHeight).method_46431());

            // Row 3: Text Display
            method_37063(class_4185.method_46430(getTextDisplayText(), button -> {
                ayarlar.setTextDisplayGoster(!ayarlar.isTextDisplayGoster());
                button.method_25355(getTextDisplayText());
                mod.getAyarYoneticisi().kaydet();
            }).method_46434(col1X, topButtonsY + spacing * 2, buttonWidth, buttonHeight).method_46431());

            method_37063(
                    class_4185
                            .method_46430(class_2561.method_43471("townyutils.menu.manual_detection"),
                                    button -> {
                                        // Does nothing unless both the mod and its detector exist.
                                        // When they do, the menu is cleared first, then detection
                                        // starts with field_22787 passed in.
                                        if (TownyUtils.getInstance() != null
                                                && TownyUtils.getInstance().getOyuncuTespit() != null) {
                                            if (this.field_22787 != null) {
                                                this.field_22787.method_1507(null);
                                                TownyUtils.getInstance().getOyuncuTespit().manuelTespitBaslat(this.field_22787);
                                            }
                                        }
                                    })
                            .method_46434(col2X, topButtonsY + spacing * 2, buttonWidth, buttonHeight).method_46431());

            // Row 4: Nametag Visibility
            method_37063(class_4185.method_46430(getNametagText(), button -> {
                ayarlar.setNametagGoster(!ayarlar.isNametagGoster());
                button.method_25355(getNametagText());
                mod.getAyarYoneticisi().kaydet();
            }).method_46434(col1X, topButtonsY + spacing * 3, buttonWidth, buttonHeight).method_46431());

            // Detection Method
            method_37063(class_4185.method_46430(getTespitYontemiText(), button -> {
                // Steps to the next enum constant and wraps around. With n constants, ordinal n-1
                // becomes (n-1+1) % n = 0.
                AyarYoneticisi.Ayarlar.TespitYontemi mevcut = ayarlar.getTespitYontemi();
                AyarYoneticisi.Ayarlar.TespitYontemi[] yontemler = AyarYoneticisi.Ayarlar.TespitYontemi.values();
                int sonrakiIndex = (mevcut.ordinal() + 1) % yontemler.length;
                ayarlar.setTespitYontemi(yontemler[sonrakiIndex]);
                button.method_25355(getTespitYontemiText());
                mod.getAyarYoneticisi().kaydet();
            }).method_46434(col2X, topButtonsY + spacing * 3, buttonWidth, buttonHeight).method_46431());

            // Row 5: Hitbox Colors (side by side)
            int colorButtonsY = topButtonsY + spacing * 4 + 12;

            // Ally Color Button (Left)
            method_37063(class_4185.method_46430(getRenkText(true), button -> {
                // cycleColor saves through kaydetGlobal itself, so unlike the toggles this handler
                // does not call kaydet.
                cycleColor(true);
                button.method_25355(getRenkText(true));
            }).method_46434(col1X, colorButtonsY, buttonWidth, buttonHeight).method_46431());

            // Enemy Color Button (Right)
            method_37063(class_4185.method_46430(getRenkText(false), button -> {
                cycleColor(false);
                button.method_25355(getRenkText(false));
            }).method_46434(col2X, colorButtonsY, buttonWidth, buttonHeight).method_46431());

            // Row 6: Auto Setup Target Nation Input
            int ulusInputWidth = 180;
            // Twelve extra pixels above the colour row and above this field leave room for the
            // labels that method_25394 draws 12 pixels above them.
            int ulusInputY = colorButtonsY + spacing + 12;

            // Centred 180 wide. With centerX 320 it spans 230 to 410.
            ulusInput = new class_342(this.field_22793, centerX - ulusInputWidth / 2, ulusInputY, ulusInputWidth,
                    18, class_2561.method_43471("townyutils.menu.target_nation"));
            ulusInput.method_1880(32);
            ulusInput.method_47404(class_2561.method_43471("townyutils.menu.target_nation.placeholder"));
            // The stored value is filled in before the change listener is attached, so filling the
            // field does not trigger a save.
            ulusInput.method_1852(ayarlar.getOtomatikKurulumUlus());
            // Writes and saves on every change to the text, so each keystroke calls kaydet.
            ulusInput.method_1863(text -> {
                ayarlar.setOtomatikKurulumUlus(text);
                mod.getAyarYoneticisi().kaydet();
            });
            method_37063(ulusInput);

            // Debug Mode Toggle (Top Left Corner - Admin Only)
            if (field_22787.field_1724 != null
                    && field_22787.field_1724.method_7334().getName().equalsIgnoreCase("ornekkullanici")) {
                // Added only when the local player's profile name equals one fixed name, ignoring
                // case. It sits at a fixed spot in the top-left corner.
                method_37063(class_4185.method_46430(getDebugModuText(), button -> {
                    ayarlar.setDebugModu(!ayarlar.isDebugModu());
                    button.method_25355(getDebugModuText());
                    mod.getAyarYoneticisi().kaydet();
                }).method_46434(5, 5, 120, 20).method_46431());
            }
        }

        // The first block's locals are out of scope here, so the same row arithmetic is repeated.
        // It must match method_25394, which repeats it a third time.
        if (oyunIci) {
            // Row 7: Ally/Enemy lists
            int colorButtonsY = topButtonsY + spacing * 4 + 12;
            int ulusInputY = colorButtonsY + spacing + 12;
            int listAreaY = ulusInputY + spacing + 12;
            int colWidth = 145;
            int gap = 20;
            // The lists use 145-wide columns 20 apart. With centerX 320, the allies span 165 to
            // 310 and the enemies span 330 to 475.
            int leftX = centerX - colWidth - gap / 2;
            int rightX = centerX + gap / 2;

            // Ally input + add button
            dostInput = new class_342(this.field_22793, leftX, listAreaY, colWidth - 25, 18,
                    class_2561.method_43471("townyutils.menu.add_ally"));
            dostInput.method_1880(32);
            dostInput.method_47404(class_2561.method_43471("townyutils.menu.add_ally_placeholder"));
            method_37063(dostInput);
            method_37063(class_4185.method_46430(class_2561.method_43470("§a+"), button -> {
                String isim = dostInput.method_1882();
                // Only an empty string is refused. The field is then cleared, and reinit adds a
                // remove button for the new entry.
                if (!isim.isEmpty()) {
                    ayarlar.dostEkle(isim);
                    dostInput.method_1852("");
                    reinit();
                }
            }).method_46434(leftX + colWidth - 22, listAreaY, 22, 18).method_46431());

            // Enemy input + add button
            dusmanInput = new class_342(this.field_22793, rightX, listAreaY, colWidth - 25, 18,
                    class_2561.method_43471("townyutils.menu.add_enemy"));
            dusmanInput.method_1880(32);
            dusmanInput.method_47404(class_2561.method_43471("townyutils.menu.add_enemy_placeholder"));
            method_37063(dusmanInput);
            method_37063(class_4185.method_46430(class_2561.method_43470("§c+"), button -> {
                String isim = dusmanInput.method_1882();
                if (!isim.isEmpty()) {
                    ayarlar.dusmanEkle(isim);
                    dusmanInput.method_1852("");
                    reinit();
                }
            }).method_46434(rightX + colWidth - 22, listAreaY, 22, 18).method_46431());

            // The first row begins 25 pixels below the input row. method_25394 uses the same start
            // for the names and the scroll arrows.
            int itemStartY = listAreaY + 25;
            List<String> dostlar = ayarlar.getDostUluslar();
            List<String> dusmanlar = ayarlar.getDusmanUluslar();

            // Clamp scroll offsets to the current list sizes
            dostScrollOffset = Math.max(0, Math.min(dostScrollOffset, Math.max(0, dostlar.size() - MAX_VISIBLE_ITEMS)));
            dusmanScrollOffset = Math.max(0,
                    Math.min(dusmanScrollOffset, Math.max(0, dusmanlar.size() - MAX_VISIBLE_ITEMS)));

            // Remove buttons for visible allies
            for (int i = 0; i < Math.min(MAX_VISIBLE_ITEMS, dostlar.size() - dostScrollOffset); i++) {
                int actualIndex = i + dostScrollOffset;
                if (actualIndex >= dostlar.size())
                    break;
                // The lambda captures the name rather than the index, so removal goes through
                // dostCikar by value.
                String dost = dostlar.get(actualIndex);
                // The button is 14 tall and starts 2 pixels into the 18-pixel row. The name is
                // drawn at +4 in method_25394.
                int yPos = itemStartY + i * ITEM_HEIGHT + 2;
                method_37063(class_4185.method_46430(class_2561.method_43470("§cX"), button -> {
                    ayarlar.dostCikar(dost);
                    reinit();
                }).method_46434(leftX + colWidth - 20, yPos, 20, 14).method_46431());
            }

            // Remove buttons for visible enemies
            for (int i = 0; i < Math.min(MAX_VISIBLE_ITEMS, dusmanlar.size() - dusmanScrollOffset); i++) {
                int actualIndex = i + dusmanScrollOffset;
                if (actualIndex >= dusmanlar.size())
                    break;
                String dusman = dusmanlar.get(actualIndex);
                int yPos = itemStartY + i * ITEM_HEIGHT + 2;
                method_37063(class_4185.method_46430(class_2561.method_43470("§cX"), button -> {
                    // The handler removes this entry by name and rebuilds, which also clamps the
                    // offset if the list got shorter.
                    ayarlar.dusmanCikar(dusman);
                    reinit();
                }).method_46434(rightX + colWidth - 20, yPos, 20, 14).method_46431());
            }
        }

        // ========== SIEGE DURUMU (Disabled) ==========
        class_4185 siegeBtn = class_4185.method_46430(class_2561.method_43471("townyutils.menu.siegewar"), button -> {
            // Disabled
        }).method_46434(centerX - 100, this.field_22790 - 80, 200, 20).method_46431();
        // Created inactive, and its handler is empty, so clicking it does nothing.
        siegeBtn.field_22763 = false;
        method_37063(siegeBtn);

        // ========== PERFORMANS OPTİMİZASYONU ==========
        int opsButtonWidth = 100;
        // Applies the optimisation and shows a toast. On IllegalStateException, a toast shows the
        // failure text and the button stays usable.
        method_37063(class_4185.method_46430(class_2561.method_43471("townyutils.menu.performance_boost"), button -> {
            if (field_22787 != null) {
                try {
                    PerformansOptimizasyonu.uygula(field_22787);
                    class_370.method_27024(field_22787.method_1566(), class_370.class_9037.field_47586,
                            class_2561.method_43471("townyutils.menu.performance_boost"),
                            class_2561.method_43471("townyutils.chat.boost_success"));
                    // The inactive state lasts only until the next rebuild, because reinit creates
                    // this button again.
                    button.field_22763 = false; // İşlem uygulandıktan sonra pasif yap
                } catch (IllegalStateException e) {
                    class_370.method_27024(field_22787.method_1566(), class_370.class_9037.field_47586,
                            class_2561.method_43470("§cDevre Dışı"),
                            class_2561.method_43471("townyutils.chat.sodium_missing"));
                }
            }
        }).method_46434(centerX - opsButtonWidth - 2, this.field_22790 - 55, opsButtonWidth, 20).method_46431());

        // Mirrors the apply button. On IllegalStateException it shows the no-backup text, and it
        // is never made inactive.
        method_37063(
                class_4185
                        .method_46430(class_2561.method_43471("townyutils.menu.performance_restore"),
                                button -> {
                                    if (field_22787 != null) {
                                        try {
                                            PerformansOptimizasyonu.geriYukle(field_22787);
                                            class_370.method_27024(field_22787.method_1566(),
                                                    class_370.class_9037.field_47586,
                                                    class_2561.method_43471("townyutils.menu.performance_restore"),
                                                    class_2561.method_43471("townyutils.chat.restore_success"));
                                        } catch (IllegalStateException e) {
                                            class_370.method_27024(field_22787.method_1566(),
                                                    class_370.class_9037.field_47586,
                                                    class_2561.method_43470("§cDevre Dışı"),
                                                    class_2561.method_43471("townyutils.chat.no_backup"));
                                        }
                                    }
                                })
                        .method_46434(centerX + 2, this.field_22790 - 55, opsButtonWidth, 20).method_46431());

        // ========== ALT BUTONLAR ==========
        int bottomButtonWidth = 100;
        // Opens the tutorial with this as parent, so the tutorial can return to the menu.
        method_37063(class_4185.method_46430(class_2561.method_43471("townyutils.menu.tutorial"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new TutorialEkrani(this));
            }
        }).method_46434(centerX - bottomButtonWidth - 5, this.field_22790 - 30, bottomButtonWidth, 20).method_46431());

        // Close/Back Button
        method_37063(
                class_4185
                        .method_46430(
                                (parent == null
                                        ? class_2561.method_43471("townyutils.menu.close").method_27692(class_124.field_1061)
                                        : class_2561.method_43471("townyutils.menu.back").method_27692(class_124.field_1080)),
                                button -> this.method_25419())
                        .method_46434(centerX + 5, this.field_22790 - 30, bottomButtonWidth, 20).method_46431());
    }

    /**
     * Clears the widgets and rebuilds the screen
     */
    private void reinit() {
        // The widgets are cleared first, so the rebuild does not stack a second set of buttons on
        // the old ones.
        method_37067();
        method_25426();
    }

    @Override
    public void method_25419() {
        // With a parent and field_22787 present, this returns to the parent; otherwise super
        // handles closing.
        if (parent != null && this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        } else {
            super.method_25419();
        }
    }

    /**
     * Handle scroll wheel in ally/enemy lists
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Without settings there are no lists to scroll.
        if (ayarlar == null)
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);

        // Recomputes the list column bounds from method_25426. Only mouseX is tested, so scrolling
        // anywhere within a column's horizontal range counts, at any height.
        int centerX = this.field_22789 / 2;
        int colWidth = 145;
        int gap = 20;
        int leftX = centerX - colWidth - gap / 2;
        int rightX = centerX + gap / 2;

        List<String> dostlar = ayarlar.getDostUluslar();
        List<String> dusmanlar = ayarlar.getDusmanUluslar();

        // Check if mouse is over ally list
        if (mouseX >= leftX && mouseX <= leftX + colWidth) {
            // A positive amount scrolls up toward 0. A negative amount scrolls down, up to size -
            // 4. For example, with 6 names the offset stays between 0 and 2.
            if (verticalAmount > 0) {
                dostScrollOffset = Math.max(0, dostScrollOffset - 1);
            } else if (verticalAmount < 0) {
                dostScrollOffset = Math.min(Math.max(0, dostlar.size() - MAX_VISIBLE_ITEMS),
                        dostScrollOffset + 1);
            }
            // Reinitialize to reposition buttons
            reinit();
            return true;
        }

        // Check if mouse is over enemy list
        if (mouseX >= rightX && mouseX <= rightX + colWidth) {
            if (verticalAmount > 0) {
                dusmanScrollOffset = Math.max(0, dusmanScrollOffset - 1);
            } else if (verticalAmount < 0) {
                dusmanScrollOffset = Math.min(Math.max(0, dusmanlar.size() - MAX_VISIBLE_ITEMS),
                        dusmanScrollOffset + 1);
            }
            // Reinitialize to reposition buttons
            reinit();
            return true;
        }

        // Scrolling outside both columns is handed to super unchanged.
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Green text with the active key, or red text with the passive key. It is built fresh each
     * call, so the label reflects the current value.
     */
    private class_2561 getModDurumuText() {
        return ayarlar.isModAktif()
                ? class_2561.method_43471("townyutils.menu.mod_status").method_27693(": §a")
                        .method_10852(class_2561.method_43471("townyutils.menu.active"))
                : class_2561.method_43471("townyutils.menu.mod_status").method_27693(": §c")
                        .method_10852(class_2561.method_43471("townyutils.menu.passive"));
    }

    private class_2561 getHitboxText() {
        return ayarlar.isHitboxGoster()
                ? class_2561.method_43471("townyutils.menu.hitboxes").method_27693(": §a")
                        .method_10852(class_2561.method_43471("townyutils.menu.open"))
                : class_2561.method_43471("townyutils.menu.hitboxes").method_27693(": §c")
                        .method_10852(class_2561.method_43471("townyutils.menu.closed"));
    }

    private class_2561 getTextDisplayText() {
        return ayarlar.isTextDisplayGoster()
                ? class_2561.method_43471("townyutils.menu.holograms").method_27693(": §a")
                        .method_10852(class_2561.method_43471("townyutils.menu.open"))
                : class_2561.method_43471("townyutils.menu.holograms").method_27693(": §c")
                        .method_10852(class_2561.method_43471("townyutils.menu.closed"));
    }

    private class_2561 getNametagText() {
        return ayarlar.isNametagGoster()
                ? class_2561.method_43471("townyutils.menu.player_nametags").method_27693(": §a")
                        .method_10852(class_2561.method_43471("townyutils.menu.open"))
                : class_2561.method_43471("townyutils.menu.player_nametags").method_27693(": §c")
                        .method_10852(class_2561.method_43471("townyutils.menu.closed"));

    }

    /**
     * NAMETAG and COMMAND get their own colour and key. Any other value falls to default and shows
     * the both key.
     */
    private class_2561 getTespitYontemiText() {
        switch (ayarlar.getTespitYontemi()) {
            case NAMETAG:
                return class_2561.method_43471("townyutils.menu.detection_method").method_27693(": §e")
                        .method_10852(class_2561.method_43471("townyutils.menu.detection.nametag"));
            case COMMAND:
                return class_2561.method_43471("townyutils.menu.detection_method").method_27693(": §d")
                        .method_10852(class_2561.method_43471("townyutils.menu.detection.command"));
            default:
                return class_2561.method_43471("townyutils.menu.detection_method").method_27693(": §a")
                        .method_10852(class_2561.method_43471("townyutils.menu.detection.both"));
        }
    }

    /**
     * Plain literals rather than translation keys, so this label is not localised.
     */
    private class_2561 getDebugModuText() {
        return ayarlar.isDebugModu()
                ? class_2561.method_43470("Debug Modu: §aAÇIK")
                : class_2561.method_43470("Debug Modu: §cKAPALI");
    }

    // Color cycling
    private static final int[] COLORS = {
            0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF, 0xFFFFFF, 0xFFA500
    };
    /**
     * Index i names COLORS[i]. getRenkText reads COLOR_KEYS at every COLORS index, so this array
     * must be at least as long.
     */
    private static final String[] COLOR_KEYS = {
            "townyutils.color.red", "townyutils.color.green", "townyutils.color.blue",
            "townyutils.color.yellow", "townyutils.color.cyan", "townyutils.color.purple",
            "townyutils.color.white", "townyutils.color.orange"
    };

    /**
     * The alpha byte is masked off before lookup. For example, 0xFF00FF00 becomes 0x00FF00, which
     * matches index 1 and shows the green key. A value not in the table shows the unknown key.
     */
    private class_2561 getRenkText(boolean dost) {
        int renk = dost ? mod.getAyarYoneticisi().getGlobalAyarlar().getDostHitboxRengi()
                : mod.getAyarYoneticisi().getGlobalAyarlar().getDusmanHitboxRengi();
        class_2561 isim = class_2561.method_43471("townyutils.menu.unknown");
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == (renk & 0x00FFFFFF)) {
                isim = class_2561.method_43471(COLOR_KEYS[i]);
                break;
            }
        }
        return isim;
    }

    /**
     * Finds the current colour and moves to the next, wrapping around. Orange at index 7 becomes
     * (7 + 1) % 8 = 0, which is red. A colour not in the table also lands on index 0.
     */
    private void cycleColor(boolean dost) {
        int mevcut = dost ? mod.getAyarYoneticisi().getGlobalAyarlar().getDostHitboxRengi()
                : mod.getAyarYoneticisi().getGlobalAyarlar().getDusmanHitboxRengi();
        int index = 0;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == (mevcut & 0x00FFFFFF)) {
                index = (i + 1) % COLORS.length;
                break;
            }
        }
        // Stores the table entry, which has no alpha byte, for whichever side was clicked.
        if (dost) {
            mod.getAyarYoneticisi().getGlobalAyarlar().setDostHitboxRengi(COLORS[index]);
        } else {
            mod.getAyarYoneticisi().getGlobalAyarlar().setDusmanHitboxRengi(COLORS[index]);
        }
        // Colours live in the global settings, so they are saved with kaydetGlobal rather than
        // kaydet.
        mod.getAyarYoneticisi().kaydetGlobal();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the whole area with a translucent black (alpha 0x66) instead of any other
        // background.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int topButtonsY = centerY - 135;
        int spacing = 24;

        // Main Panel Background
        int panelWidth = 360;
        // The panel starts 45 pixels above the first button row. With centerY 240 it runs from 60
        // down to 488.
        int panelHeight = 428;
        int panelX = centerX - panelWidth / 2;
        int panelY = topButtonsY - 45;

        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xAA000000);
        context.method_49601(panelX, panelY, panelWidth, panelHeight, 0xFF44AAFF);

        // Title
        context.method_51448().pushMatrix();
        context.method_51448().scale(2.0f, 2.0f);
        context.method_25300(this.field_22793, "TownyUtils", centerX / 2, panelY / 2 - 10, 0xFFFFD700);
        context.method_51448().popMatrix();

        context.method_27534(this.field_22793, class_2561.method_43471("townyutils.menu.control_panel"),
                centerX, panelY + 15, 0xFFAAAAAA);

        // This repeats the ayarlar and oyunIci tests from method_25426, so labels and lists show
        // only when their widgets exist.
        if (ayarlar != null && field_22787.field_1687 != null) {
            int colorButtonsY = topButtonsY + spacing * 4 + 12;
            int ulusInputY = colorButtonsY + spacing + 12;
            int listAreaY = ulusInputY + spacing + 12;
            int colWidth = 145;
            int gap = 20;
            int leftX = centerX - colWidth - gap / 2;
            int rightX = centerX + gap / 2;

            // Labels
            context.method_27534(this.field_22793,
                    class_2561.method_43471("townyutils.menu.ally_hitbox_color"),
                    centerX - 80, colorButtonsY - 12, 0xFFAAAAAA);
            context.method_27534(this.field_22793,
                    class_2561.method_43471("townyutils.menu.enemy_hitbox_color"),
                    centerX + 80, colorButtonsY - 12, 0xFFAAAAAA);
            context.method_27534(this.field_22793,
                    class_2561.method_43471("townyutils.menu.target_nation"), centerX, ulusInputY - 12, 0xFFAAAAAA);

            // Ally/Enemy Labels
            context.method_27534(this.field_22793,
                    class_2561.method_43471("townyutils.menu.allies"), leftX + colWidth / 2, listAreaY - 12, 0xFFFFFFFF);
            context.method_27534(this.field_22793,
                    class_2561.method_43471("townyutils.menu.enemies"), rightX + colWidth / 2, listAreaY - 12, 0xFFFFFFFF);

            // Draw list items with scrolling
            int itemStartY = listAreaY + 25;

            List<String> dostlar = ayarlar.getDostUluslar();
            // Uses the offsets already clamped by the last method_25426 run, so the rows drawn
            // match the buttons.
            for (int i = 0; i < Math.min(MAX_VISIBLE_ITEMS, dostlar.size() - dostScrollOffset); i++) {
                int actualIndex = i + dostScrollOffset;
                if (actualIndex >= dostlar.size())
                    break;
                String isim = dostlar.get(actualIndex);
                // Names wider than 117 pixels are cut to 107 pixels and end with "...". This keeps
                // them clear of the 20-wide remove button.
                if (this.field_22793.method_1727(isim) > colWidth - 28) {
                    isim = this.field_22793.method_27523(isim, colWidth - 38) + "...";
                }
                context.method_25303(this.field_22793, "§7- " + isim, leftX + 4, itemStartY + i * ITEM_HEIGHT + 4,
                        0xFFFFFFFF);
            }

            List<String> dusmanlar = ayarlar.getDusmanUluslar();
            for (int i = 0; i < Math.min(MAX_VISIBLE_ITEMS, dusmanlar.size() - dusmanScrollOffset); i++) {
                int actualIndex = i + dusmanScrollOffset;
                if (actualIndex >= dusmanlar.size())
                    break;
                String isim = dusmanlar.get(actualIndex);
                if (this.field_22793.method_1727(isim) > colWidth - 28) {
                    isim = this.field_22793.method_27523(isim, colWidth - 38) + "...";
                }
                context.method_25303(this.field_22793, "§7- " + isim, rightX + 4, itemStartY + i * ITEM_HEIGHT + 4,
                        0xFFFFFFFF);
            }

            // Scroll indicators
            if (dostScrollOffset > 0) {
                context.method_25300(this.field_22793, "§7▲", leftX + colWidth / 2, itemStartY - 8,
                        0xFFAAAAAA);
            }
            // size - 4 is at most 0 for lists of 4 or fewer names, so the down arrow shows only
            // when rows remain below.
            if (dostScrollOffset < dostlar.size() - MAX_VISIBLE_ITEMS) {
                context.method_25300(this.field_22793, "§7▼", leftX + colWidth / 2,
                        itemStartY + MAX_VISIBLE_ITEMS * ITEM_HEIGHT + 2, 0xFFAAAAAA);
            }
            if (dusmanScrollOffset > 0) {
                context.method_25300(this.field_22793, "§7▲", rightX + colWidth / 2, itemStartY - 8,
                        0xFFAAAAAA);
            }
            // Same rule for the enemy list, using its own offset.
            if (dusmanScrollOffset < dusmanlar.size() - MAX_VISIBLE_ITEMS) {
                context.method_25300(this.field_22793, "§7▼", rightX + colWidth / 2,
                        itemStartY + MAX_VISIBLE_ITEMS * ITEM_HEIGHT + 2, 0xFFAAAAAA);
            }
        }

        // Widgets are drawn last, so they appear on top of the panel, labels and list text.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
