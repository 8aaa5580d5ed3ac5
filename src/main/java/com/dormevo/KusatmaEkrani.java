/*
 * Draws a siege statistics screen over a translucent backdrop and lets the player switch the
 * feature on or off, step through towns with siege data, pick their own side, and scroll a
 * per-town leaderboard. Init builds every button once; render then shows, hides or moves them each
 * frame from the current town list and the chosen side. The town index and leaderboard scroll
 * offset are shared between the button handlers, the scroll handler and render. Render and the
 * scroll handler both reset a stale index whenever the town list has shrunk. All statistics are
 * read from KusatmaIstatisikleri; the on/off flag lives in the settings manager and is saved on
 * each toggle.
 */
package com.dormevo;

import com.dormevo.util.KusatmaIstatisikleri;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The Siegewar UI used to toggle the siege statistics and view them per town:
 * side comparison, personal K/D and a scrollable leaderboard.
 */
public class KusatmaEkrani extends class_437 {
    /**
     * Screen that the back button returns to.
     */
    private final class_437 parent;
    private class_4185 aktiflikButon;
    private class_4185 formatKurButonu;
    private boolean formatGecerli = true;

    /**
     * Index of the first leaderboard entry shown, kept between 0 and entry count minus
     * GORUNECEK_SATIR, and reset to 0 whenever the town changes.
     */
    private int scrollOffset = 0;
    /**
     * Rows the leaderboard shows at once; the scroll limit, the row loop and the scrollbar size
     * all depend on it.
     */
    private static final int GORUNECEK_SATIR = 5;

    /**
     * Position in the active town list, wrapped at both ends by the arrow buttons; it can point
     * past the end if the list shrinks, so readers check it before use.
     */
    private int aktifKasabaIndex = 0;

    private class_4185 oncekiKasabaButonu;
    private class_4185 sonrakiKasabaButonu;
    private class_4185 kusatanSecButon;
    private class_4185 savunanSecButon;

    public KusatmaEkrani(class_437 parent) {
        super(class_2561.method_43471("townyutils.siegewar.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int topY = 16;

        // AyarYoneticisi referansını al
        AyarYoneticisi ayarYoneticisi = TownyUtils.getInstance().getAyarYoneticisi();

        // Varsayılan format durumu
        formatGecerli = true;

        boolean aktif = ayarYoneticisi.getAyarlar().isSiegewarAktif();
        aktiflikButon = class_4185.method_46430(
                getAktiflikText(aktif),
                button -> {
                    // The new state comes from the stored setting at click time rather than the
                    // captured aktif, so repeated clicks keep alternating; the settings are saved
                    // right away.
                    boolean yeniDurum = !ayarYoneticisi.getAyarlar().isSiegewarAktif();
                    ayarYoneticisi.getAyarlar().setSiegewarAktif(yeniDurum);
                    ayarYoneticisi.kaydet();
                    button.method_25355(getAktiflikText(yeniDurum));
                })
                .method_46434(centerX - 100, topY + 16, 200, 20)
                .method_46431();
        this.method_37063(aktiflikButon);

        // Format kurulum butonu devre dışı, işlevi yok
        formatKurButonu = class_4185.method_46430(
                class_2561.method_43470("§8⚙ Formatı Kur (Devre Dışı)"),
                button -> {
                })
                .method_46434(centerX - 80, topY + 44, 160, 20)
                .method_46431();
        formatKurButonu.field_22763 = false;
        this.method_37063(formatKurButonu);

        int kasabaNavY = topY + 82;

        oncekiKasabaButonu = class_4185.method_46430(
                class_2561.method_43470("◀"),
                button -> {
                    var kasabalar = KusatmaIstatisikleri.getAktifKasabalar();
                    if (!kasabalar.isEmpty()) {
                        // Wraps backwards, so with three towns, index 0 becomes -1 and then 2.
                        aktifKasabaIndex--;
                        if (aktifKasabaIndex < 0)
                            aktifKasabaIndex = kasabalar.size() - 1;
                        // A different town has its own leaderboard, so scrolling starts again at
                        // the top.
                        scrollOffset = 0;
                    }
                })
                .method_46434(centerX - 100, kasabaNavY, 20, 20)
                .method_46431();

        sonrakiKasabaButonu = class_4185.method_46430(
                class_2561.method_43470("▶"),
                button -> {
                    var kasabalar = KusatmaIstatisikleri.getAktifKasabalar();
                    if (!kasabalar.isEmpty()) {
                        aktifKasabaIndex++;
                        // Wraps forwards, so with three towns, index 2 becomes 3 and then 0.
                        if (aktifKasabaIndex >= kasabalar.size())
                            aktifKasabaIndex = 0;
                        scrollOffset = 0;
                    }
                })
                .method_46434(centerX + 80, kasabaNavY, 20, 20)
                .method_46431();

        this.method_37063(oncekiKasabaButonu);
        this.method_37063(sonrakiKasabaButonu);

        // The side buttons are created at y 0 and hidden; render moves them under the comparison
        // cards and shows them only while no side is chosen for the current town.
        kusatanSecButon = class_4185.method_46430(
                class_2561.method_43470("§c⚔ Ben Kuşatanım"),
                button -> {
                    var kasabalar = KusatmaIstatisikleri.getAktifKasabalar();
                    if (!kasabalar.isEmpty()) {
                        // Stores the chosen side for the town being shown; from the next frame
                        // render hides these buttons and draws the personal row instead.
                        KusatmaIstatisikleri.setKendiTarafimiz(
                                kasabalar.get(aktifKasabaIndex), "kusatmaci");
                    }
                })
                .method_46434(centerX - 150, 0, 140, 20)
                .method_46431();
        kusatanSecButon.field_22764 = false;

        savunanSecButon = class_4185.method_46430(
                class_2561.method_43470("§b🛡 Ben Savunanım"),
                button -> {
                    var kasabalar = KusatmaIstatisikleri.getAktifKasabalar();
                    if (!kasabalar.isEmpty()) {
                        KusatmaIstatisikleri.setKendiTarafimiz(
                                kasabalar.get(aktifKasabaIndex), "savunucu");
                    }
                })
                .method_46434(centerX + 10, 0, 140, 20)
                .method_46431();
        savunanSecButon.field_22764 = false;

        this.method_37063(kusatanSecButon);
        this.method_37063(savunanSecButon);

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("townyutils.siegewar.reset"),
                button -> {
                    // After the statistics are cleared, the index and scroll go back to the start
                    // so that they cannot point at data that no longer exists.
                    KusatmaIstatisikleri.sifirla();
                    aktifKasabaIndex = 0;
                    scrollOffset = 0;
                })
                .method_46434(centerX - 105, this.field_22790 - 28, 100, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("townyutils.menu.back"),
                button -> {
                    // Only swaps screens when a client is present; otherwise the click does
                    // nothing.
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(parent);
                    }
                })
                .method_46434(centerX + 5, this.field_22790 - 28, 100, 20)
                .method_46431());
    }

    /**
     * Returns the component text for the active state depending on the activation
     * status.
     */
    private class_2561 getAktiflikText(boolean aktif) {
        if (aktif) {
            return class_2561.method_43471("townyutils.siegewar.active");
        } else {
            return class_2561.method_43471("townyutils.siegewar.passive");
        }
    }

    /**
     * Handles mouse scrolling for the leaderboard scrolling feature.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling only moves the leaderboard when there is a town with entries; in every path
        // the event is still passed to the superclass.
        var kasabalar = KusatmaIstatisikleri.getAktifKasabalar();
        if (kasabalar.isEmpty())
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);

        // The town list may have shrunk since the index was set, so fall back to the first town,
        // with its leaderboard at the top.
        if (aktifKasabaIndex >= kasabalar.size()) {
            aktifKasabaIndex = 0;
            scrollOffset = 0;
        }
        String mevcutKasaba = kasabalar.get(aktifKasabaIndex);
        var skorlar = KusatmaIstatisikleri.getSiralama(mevcutKasaba);
        if (skorlar.isEmpty())
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);

        // With 8 entries and 5 visible rows the offset runs from 0 to 3; with 5 or fewer entries
        // it stays 0. A positive vertical amount scrolls up by one row, a negative one scrolls
        // down by one.
        int maxOffset = Math.max(0, skorlar.size() - GORUNECEK_SATIR);
        if (verticalAmount > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (verticalAmount < 0) {
            scrollOffset = Math.min(maxOffset, scrollOffset + 1);
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Fills the screen with a translucent background.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Dark overlay at partial alpha, so the world behind stays faintly visible.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Panel is 420 wide and centred, spans the screen height minus 10, and is drawn as a
        // shadow offset by 3 pixels, then the body, then a border.
        int centerX = this.field_22789 / 2;
        int topY = 16;

        int panelWidth = 420;
        int panelHeight = this.field_22790 - 10;
        int panelX = centerX - panelWidth / 2;
        int panelY = 5;

        context.method_25294(panelX + 3, panelY + 3, panelX + panelWidth + 3, panelY + panelHeight + 3, 0x40000000);
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC0D1B2A);
        context.method_49601(panelX, panelY, panelWidth, panelHeight, 0xFF5FA8D3);

        context.method_51448().pushMatrix();
        // Coordinates are divided by 1.3 because the pushed scale multiplies them again; a centre
        // of 200 becomes 153, which lands back near 199 on screen. Pop restores the scale for
        // everything drawn after.
        context.method_51448().scale(1.3f, 1.3f);
        context.method_25300(
                this.field_22793,
                "⚔ " + this.field_22785.getString(),
                (int) (centerX / 1.3f),
                (int) ((topY + 2) / 1.3f),
                0xFFFFD700);
        context.method_51448().popMatrix();

        boolean aktif = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isSiegewarAktif();
        String durumMetni = aktif
                ? "§aSadece MaviBuğday İstatistikleri: AKTİF"
                : "§cSadece MaviBuğday İstatistikleri: KAPALI";
        context.method_25300(this.field_22793, durumMetni, centerX, topY + 68, 0xFFFFFFFF);

        int kasabaNavY = topY + 82;
        var kasabalar = KusatmaIstatisikleri.getAktifKasabalar();

        // With no towns, the arrow and side buttons are hidden and only a no-data message is
        // drawn.
        if (kasabalar.isEmpty()) {
            oncekiKasabaButonu.field_22764 = false;
            sonrakiKasabaButonu.field_22764 = false;
            if (kusatanSecButon != null)
                kusatanSecButon.field_22764 = false;
            if (savunanSecButon != null)
                savunanSecButon.field_22764 = false;
            context.method_25300(this.field_22793, "§7Kuşatma verisi yok", centerX,
                    kasabaNavY + 5, 0xFF888888);
        } else {
            // Same stale-index guard as in the scroll handler, since the town list can shrink
            // between frames.
            if (aktifKasabaIndex >= kasabalar.size()) {
                aktifKasabaIndex = 0;
                scrollOffset = 0;
            }
            String mevcutKasaba = kasabalar.get(aktifKasabaIndex);

            // Arrows only appear when there is more than one town to step through.
            oncekiKasabaButonu.field_22764 = kasabalar.size() > 1;
            sonrakiKasabaButonu.field_22764 = kasabalar.size() > 1;

            context.method_25300(this.field_22793, "§6⚔ " + mevcutKasaba, centerX,
                    kasabaNavY + 5, 0xFFFFD700);

            int cardY = kasabaNavY + 24;
            int cardWidth = 150;
            int cardHeight = 48;
            int gap = 16;

            String benimTarafim = KusatmaIstatisikleri.getKendiTarafimiz(mevcutKasaba);

            // Two 150-wide cards sit 16 pixels apart around the centre: the left one starts at
            // centerX minus 158 and the right one at centerX plus 8, with VS drawn in the gap.
            int kusatanCardX = centerX - gap / 2 - cardWidth;
            drawComparisonCard(context, kusatanCardX, cardY, cardWidth, cardHeight,
                    "§c⚔ KUŞATAN", mevcutKasaba, "kusatmaci", benimTarafim);

            int savunanCardX = centerX + gap / 2;
            drawComparisonCard(context, savunanCardX, cardY, cardWidth, cardHeight,
                    "§b🛡 SAVUNAN", mevcutKasaba, "savunucu", benimTarafim);

            context.method_25300(this.field_22793, "§6VS", centerX,
                    cardY + cardHeight / 2 - 4, 0xFFFFD700);

            int personalY = cardY + cardHeight + 8;
            // With no side stored for this town, the side buttons are shown and moved to this row;
            // once a side is stored they are hidden and the personal row takes their place.
            if (benimTarafim == null) {
                kusatanSecButon.field_22764 = true;
                savunanSecButon.field_22764 = true;
                kusatanSecButon.method_46419(personalY);
                savunanSecButon.method_46419(personalY);
            } else {
                kusatanSecButon.field_22764 = false;
                savunanSecButon.field_22764 = false;
                drawPersonalKD(context, centerX, personalY, mevcutKasaba);
            }

            int leaderboardY = personalY + 22;
            drawLeaderboard(context, centerX, leaderboardY, mevcutKasaba);
        }

        // Widgets are drawn last so that the buttons appear on top of the panel and cards.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Draws team metrics comparison card.
     */
    private void drawComparisonCard(class_332 context, int x, int y, int w, int h,
            String baslik, String kasaba, String role, String benimTarafim) {
        // A null side never equals the role, so neither card is highlighted until the player picks
        // a side.
        boolean buBenimTarafim = role.equals(benimTarafim);
        int borderColor = buBenimTarafim ? 0xFF55FF55 : 0xFF555555;
        int bgColor = buBenimTarafim ? 0x3322AA22 : 0x33222222;

        context.method_25294(x, y, x + w, y + h, bgColor);
        context.method_49601(x, y, w, h, borderColor);

        context.method_25300(this.field_22793, baslik, x + w / 2, y + 4, 0xFFFFFFFF);

        int[] kd = role.equals("kusatmaci")
                ? KusatmaIstatisikleri.getKusatanKD(kasaba)
                : KusatmaIstatisikleri.getSavunanKD(kasaba);
        int kills = kd[0];
        int deaths = kd[1];
        // With no deaths the ratio is just the kill count, so 5 kills and 0 deaths shows 5.00,
        // while 7 and 2 shows 3.50. The value is green at 1.0 or above and red below.
        double kdRatio = (deaths == 0) ? kills : ((double) kills / deaths);

        context.method_25300(this.field_22793,
                "§7K: §f" + kills + " §7D: §f" + deaths, x + w / 2, y + 18, 0xFFFFFFFF);

        String kdText = String.format("%.2f", kdRatio);
        int kdColor = kdRatio >= 1.0 ? 0xFF55FF55 : 0xFFFF5555;
        context.method_25300(this.field_22793, "§7K/D: ", x + w / 2 - 14, y + 32, 0xFFAAAAAA);
        // The label is centred to the left of the middle and the value drawn left-aligned just
        // right of it; the alpha bits are ORed in to keep the colour fully opaque.
        context.method_25303(this.field_22793, kdText, x + w / 2 + 4, y + 32, 0xFF000000 | kdColor);
    }

    /**
     * Draws the player's own K/D for the given town.
     */
    private void drawPersonalKD(class_332 context, int centerX, int y, String kasaba) {
        KusatmaIstatisikleri.OyuncuSkor benimSkor = KusatmaIstatisikleri.getKendiSkor(kasaba);

        int panelW = 316;
        int panelX = centerX - panelW / 2;
        context.method_25294(panelX, y, panelX + panelW, y + 16, 0x33FFFFFF);
        context.method_49601(panelX, y, panelW, 16, 0x55FFD700);

        // With no stored score the row still shows zeros rather than staying blank.
        if (benimSkor == null) {
            context.method_25300(this.field_22793,
                    "§6★ §7Bireysel: §fK: 0 §7| §fD: 0 §7| §fK/D: 0.00",
                    centerX, y + 4, 0xFFFFFFFF);
        } else {
            String kdStr = String.format("%.2f", benimSkor.getKDOrani());
            context.method_25300(this.field_22793,
                    "§6★ §7Bireysel: §fK: " + benimSkor.kills + " §7| §fD: " + benimSkor.deaths + " §7| §fK/D: " + kdStr,
                    centerX, y + 4, 0xFFFFFFFF);
        }
    }

    /**
     * Draws the ordered leaderboard of players, colored by side.
     */
    private void drawLeaderboard(class_332 context, int centerX, int y, String kasaba) {
        int tableWidth = 360;
        int tableX = centerX - tableWidth / 2;

        context.method_25300(this.field_22793, "§6─── Liderlik Tablosu ───", centerX, y, 0xFFFFD700);
        int tableY = y + 13;

        List<KusatmaIstatisikleri.OyuncuSkor> siralamalar = KusatmaIstatisikleri.getSiralama(kasaba);

        // Height 82 fits the 17-pixel header area plus five 13-pixel rows.
        int tableHeight = 82;
        context.method_25294(tableX, tableY, tableX + tableWidth, tableY + tableHeight, 0x88000000);
        context.method_49601(tableX, tableY, tableWidth, tableHeight, 0x55AAAAAA);

        if (siralamalar.isEmpty()) {
            context.method_25300(this.field_22793,
                    "§7Liderlik Tablosu Boş", centerX, tableY + tableHeight / 2 - 4, 0xFFFFFFFF);
            return;
        }

        context.method_25303(this.field_22793, "§n#", tableX + 6, tableY + 3, 0xFFAAAAAA);
        context.method_25303(this.field_22793, "§nOyuncu", tableX + 20, tableY + 3, 0xFFAAAAAA);
        context.method_25303(this.field_22793, "§nK", tableX + tableWidth - 95, tableY + 3, 0xFF55FF55);
        context.method_25303(this.field_22793, "§nD", tableX + tableWidth - 65, tableY + 3, 0xFFFF5555);
        context.method_25303(this.field_22793, "§nK/D", tableX + tableWidth - 40, tableY + 3, 0xFFFFD700);

        // Shows up to GORUNECEK_SATIR entries starting at scrollOffset; it stops early when the
        // list runs out.
        for (int i = 0; i < GORUNECEK_SATIR; i++) {
            int dataIndex = scrollOffset + i;
            if (dataIndex >= siralamalar.size())
                break;

            int rowY = tableY + 17 + i * 13;

            // Stripes follow the visible row position, not the entry index, so the pattern stays
            // fixed while scrolling.
            if (i % 2 == 0) {
                context.method_25294(tableX + 1, rowY - 1, tableX + tableWidth - 1, rowY + 11, 0x15FFFFFF);
            }

            KusatmaIstatisikleri.OyuncuSkor skor = siralamalar.get(dataIndex);

            // Rank is the list position plus one, so it stays correct when scrolled.
            context.method_25303(this.field_22793, "§7" + (dataIndex + 1), tableX + 6, rowY, 0xFF888888);

            String benimTarafim = KusatmaIstatisikleri.getKendiTarafimiz(kasaba);
            int isimRenk;
            String isimPrefix;

            // With no side chosen every name is white; once a side is chosen, names with the same
            // role are green and all others, including a null role, are red.
            if (benimTarafim == null) {
                isimRenk = 0xFFFFFFFF;
                isimPrefix = "§f";
            } else if (skor.role != null && skor.role.equals(benimTarafim)) {
                isimRenk = 0xFF55FF55;
                isimPrefix = "§a";
            } else {
                isimRenk = 0xFFFF5555;
                isimPrefix = "§c";
            }

            String goruntuIsim = skor.isim;
            // Names over 16 characters are cut to 14 plus "..", which keeps them at 16 and clear
            // of the K column.
            if (goruntuIsim.length() > 16) {
                goruntuIsim = goruntuIsim.substring(0, 14) + "..";
            }
            context.method_25303(this.field_22793, isimPrefix + goruntuIsim, tableX + 20, rowY, isimRenk);

            context.method_25303(this.field_22793, "§a" + skor.kills, tableX + tableWidth - 95, rowY,
                    0xFF55FF55);

            context.method_25303(this.field_22793, "§c" + skor.deaths, tableX + tableWidth - 65, rowY,
                    0xFFFF5555);

            String kdStr = String.format("%.1f", skor.getKDOrani());
            int kdColor = skor.getKDOrani() >= 1.0 ? 0xFF55FF55 : 0xFFFF5555;
            context.method_25303(this.field_22793, kdStr, tableX + tableWidth - 40, rowY, kdColor);
        }

        // The scrollbar is drawn only when entries exceed the visible rows, which also keeps
        // maxScroll at 1 or more for the division. The track is 63 high; with 10 entries the thumb
        // is 31 high, and at offset 5 of 5 it sits 32 down, so it ends flush with the track.
        if (siralamalar.size() > GORUNECEK_SATIR) {
            int scrollBarX = tableX + tableWidth - 5;
            int scrollBarY = tableY + 17;
            int maxScroll = siralamalar.size() - GORUNECEK_SATIR;
            int scrollThumbHeight = Math.max(8,
                    (int) ((float) GORUNECEK_SATIR / siralamalar.size() * (tableHeight - 19)));
            int scrollThumbY = scrollBarY
                    + (int) ((float) scrollOffset / maxScroll * (tableHeight - 19 - scrollThumbHeight));

            context.method_25294(scrollBarX, scrollBarY, scrollBarX + 3, scrollBarY + tableHeight - 19, 0x44FFFFFF);
            context.method_25294(scrollBarX, scrollThumbY, scrollBarX + 3, scrollThumbY + scrollThumbHeight, 0xAAAAAAAA);
        }
    }
}
