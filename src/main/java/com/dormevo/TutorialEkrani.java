/*
 * Shows a ten-step tutorial panel in which mevcutAdim picks one entry from each parallel array of
 * translation keys: an icon, a title, a description and three detail lines. The previous, next and
 * skip buttons change the step, restart the slide and fade timer and refresh the button states,
 * and method_25394 redraws the panel every frame from the elapsed time. Finishing, skipping or
 * closing sets the tutorial-seen flag in the global settings and saves them, then shows the parent
 * screen or falls back to the default close.
 */
package com.dormevo;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TutorialEkrani extends class_437 {
    private final class_437 parent;
    /**
     * Index into every ADIM_ array, kept between 0 and TOPLAM_ADIM - 1 by the guards in the button
     * handlers.
     */
    private int mevcutAdim = 0;
    private static final int TOPLAM_ADIM = 10;
    /**
     * Time base for the step animation, reset when the screen is built and on every step change.
     */
    private long adimBaslamaZamani = 0;
    private float animasyonIlerleme = 0f;
    private static final long ANIMASYON_SURESI = 400; 
    private boolean animasyonAktif = false;
    /**
     * Sign of the slide: +1 for next makes new text start 30 px to the right, and -1 for previous
     * starts it 30 px to the left.
     */
    private int animasyonYonu = 1; 
    
    private class_4185 oncekiButon;
    private class_4185 sonrakiButon;
    private class_4185 atlaButon;

    /**
     * Each step array needs exactly TOPLAM_ADIM entries, because one index reads all of them.
     */
    private static final String[] ADIM_IKONLARI = {
        "1", "2", "3", "4", "5", "6",
        "7", "!", "⚡", "⚔"
    };

    private static final String[] ADIM_BASLIKLARI = {
        "townyutils.tutorial.step1.title", "townyutils.tutorial.step2.title", "townyutils.tutorial.step3.title",
        "townyutils.tutorial.step4.title", "townyutils.tutorial.step5.title", "townyutils.tutorial.step6.title",
        "townyutils.tutorial.step7.title", "townyutils.tutorial.step8.title", "townyutils.tutorial.step9.title",
        "townyutils.tutorial.step10.title"
    };

    private static final String[] ADIM_ACIKLAMALARI = {
        "townyutils.tutorial.step1.desc", "townyutils.tutorial.step2.desc", "townyutils.tutorial.step3.desc",
        "townyutils.tutorial.step4.desc", "townyutils.tutorial.step5.desc", "townyutils.tutorial.step6.desc",
        "townyutils.tutorial.step7.desc", "townyutils.tutorial.step8.desc", "townyutils.tutorial.step9.desc",
        "townyutils.tutorial.step10.desc"
    };

    private static final String[] ADIM_DETAYLARI_1 = {
        "townyutils.tutorial.step1.detail1", "townyutils.tutorial.step2.detail1", "townyutils.tutorial.step3.detail1",
        "townyutils.tutorial.step4.detail1", "townyutils.tutorial.step5.detail1", "townyutils.tutorial.step6.detail1",
        "townyutils.tutorial.step7.detail1", "townyutils.tutorial.step8.detail1", "townyutils.tutorial.step9.detail1",
        "townyutils.tutorial.step10.detail1"
    };

    private static final String[] ADIM_DETAYLARI_2 = {
        "townyutils.tutorial.step1.detail2", "townyutils.tutorial.step2.detail2", "townyutils.tutorial.step3.detail2",
        "townyutils.tutorial.step4.detail2", "townyutils.tutorial.step5.detail2", "townyutils.tutorial.step6.detail2",
        "townyutils.tutorial.step7.detail2", "townyutils.tutorial.step8.detail2", "townyutils.tutorial.step9.detail2",
        "townyutils.tutorial.step10.detail2"
    };

    private static final String[] ADIM_DETAYLARI_3 = {
        "townyutils.tutorial.step1.detail3", "townyutils.tutorial.step2.detail3", "townyutils.tutorial.step3.detail3",
        "townyutils.tutorial.step4.detail3", "townyutils.tutorial.step5.detail3", "townyutils.tutorial.step6.detail3",
        "townyutils.tutorial.step7.detail3", "townyutils.tutorial.step8.detail3", "townyutils.tutorial.step9.detail3",
        "townyutils.tutorial.step10.detail3"
    };

    public TutorialEkrani(class_437 parent) {
        super(class_2561.method_43471("townyutils.tutorial.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;

        // The direction and the animation restart come before the step change so that the next
        // frame draws the new step from the start of its slide.
        oncekiButon = class_4185.method_46430(class_2561.method_43471("townyutils.tutorial.previous"), button -> {
            if (mevcutAdim > 0) {
                animasyonYonu = -1;
                animasyonBaslat();
                mevcutAdim--;
                butonDurumuGuncelle();
            }
        }).method_46434(centerX - 155, this.field_22790 - 35, 80, 20).method_46431();
        method_37063(oncekiButon);

        // On the last step the same button finishes the tutorial instead of advancing, matching
        // the label that getSonrakiButonText gives it.
        sonrakiButon = class_4185.method_46430(getSonrakiButonText(), button -> {
            if (mevcutAdim < TOPLAM_ADIM - 1) {
                animasyonYonu = 1;
                animasyonBaslat();
                mevcutAdim++;
                butonDurumuGuncelle();
            } else {
                tutorialBitir();
            }
        }).method_46434(centerX + 75, this.field_22790 - 35, 80, 20).method_46431();
        method_37063(sonrakiButon);

        atlaButon = class_4185.method_46430(class_2561.method_43471("townyutils.tutorial.skip"), button -> {
            tutorialBitir();
        }).method_46434(centerX - 30, this.field_22790 - 35, 60, 20).method_46431();
        method_37063(atlaButon);

        // Starting the clock here makes the first step fade in; animasyonAktif is still false, so
        // it fades without sliding.
        adimBaslamaZamani = System.currentTimeMillis();
        butonDurumuGuncelle();
    }

    /**
     * Called after every step change: oncekiButon.field_22763 follows whether an earlier step
     * exists, the next label is refreshed, and atlaButon.field_22764 is false on the last step,
     * where next already finishes.
     */
    private void butonDurumuGuncelle() {
        oncekiButon.field_22763 = (mevcutAdim > 0);
        sonrakiButon.method_25355(getSonrakiButonText());
        atlaButon.field_22764 = (mevcutAdim < TOPLAM_ADIM - 1);
    }

    private class_2561 getSonrakiButonText() {
        return (mevcutAdim >= TOPLAM_ADIM - 1) 
            ? class_2561.method_43471("townyutils.tutorial.finish")
            : class_2561.method_43471("townyutils.tutorial.next");
    }

    private void animasyonBaslat() {
        adimBaslamaZamani = System.currentTimeMillis();
        animasyonAktif = true;
        animasyonIlerleme = 0f;
    }

    /**
     * Without a parent it goes through method_25419, which sets the flag and saves a second time
     * before the superclass close.
     */
    private void tutorialBitir() {
        if (TownyUtils.getInstance() != null && TownyUtils.getInstance().getAyarYoneticisi() != null) {
            TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().setTutorialGorundu(true);
            TownyUtils.getInstance().getAyarYoneticisi().kaydetGlobal();
        }
        
        if (parent != null && this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        } else {
            this.method_25419();
        }
    }

    /**
     * Marking the tutorial as seen on any close matters because TownyUtils reopens this screen on
     * every tick while the flag is false.
     */
    @Override
    public void method_25419() {
        if (TownyUtils.getInstance() != null && TownyUtils.getInstance().getAyarYoneticisi() != null) {
            TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().setTutorialGorundu(true);
            TownyUtils.getInstance().getAyarYoneticisi().kaydetGlobal();
        }
        
        if (parent != null && this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        } else {
            super.method_25419();
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Both branches compute the same clamped progress, and animasyonAktif only decides whether
        // slideOffset is applied. For example, 200 ms into a step gives 0.5, which eases to 1 -
        // 0.125 = 0.875; after 400 ms the value stays at 1.
        long gecenSure = System.currentTimeMillis() - adimBaslamaZamani;
        
        if (animasyonAktif) {
            animasyonIlerleme = Math.min(1f, (float) gecenSure / ANIMASYON_SURESI);
            if (animasyonIlerleme >= 1f) {
                animasyonAktif = false;
                animasyonIlerleme = 1f;
            }
        } else {
            animasyonIlerleme = Math.min(1f, (float) gecenSure / ANIMASYON_SURESI);
        }
        
        // cubic ease-out
        float easedProgress = 1f - (1f - animasyonIlerleme) * (1f - animasyonIlerleme) * (1f - animasyonIlerleme);

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int panelWidth = 400;
        int panelHeight = 310;
        int panelX = centerX - panelWidth / 2;
        // A 400×310 panel centred on the screen and raised 10 px, leaving room for the button row
        // 35 px above the bottom edge.
        int panelY = centerY - panelHeight / 2 - 10;

        // A translucent copy shifted 3 px right and down is drawn first, so the panel covers it
        // except along two edges, which gives a drop shadow.
        context.method_25294(panelX + 3, panelY + 3, 
                    panelX + panelWidth + 3, panelY + panelHeight + 3, 
                    0x40000000);

        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC0D1B2A);
        
        // sin(ms / 2000) mapped into 0..1 makes the border pulse between the two blues, with a
        // full cycle of about 12.6 seconds.
        int borderColor = lerpColor(0xFF1B4965, 0xFF5FA8D3, 
            (float) (Math.sin(System.currentTimeMillis() / 2000.0) * 0.5 + 0.5));
        context.method_49601(panelX, panelY, panelWidth, panelHeight, borderColor);

        // Under the 1.5× scale the coordinates are divided by 1.5, so the title still lands at the
        // unscaled centre and position.
        context.method_51448().pushMatrix();
        context.method_51448().scale(1.5f, 1.5f);
        context.method_25300(this.field_22793, "TownyUtils",
            (int)(centerX / 1.5f), (int)((panelY + 8) / 1.5f), 0xFFFFD700);
        context.method_51448().popMatrix();

        context.method_27534(this.field_22793,
            class_2561.method_43471("townyutils.tutorial.title"), centerX, panelY + 25, 0xFFAAAAAA);

        int progressY = panelY + 45;
        int progressWidth = panelWidth - 40;
        int progressX = centerX - progressWidth / 2;

        context.method_25294(progressX, progressY, progressX + progressWidth, progressY + 4, 0x44FFFFFF);

        // The bar fills by step: on step 0, 1/10 of 360 px is 36 px, eased in as the step
        // animates; on step 9 it is full and green.
        float progressRatio = (float)(mevcutAdim + 1) / TOPLAM_ADIM;
        int filledWidth = (int)(progressWidth * progressRatio * easedProgress);
        int progressColor = lerpColor(0xFF5FA8D3, 0xFF48BB78, progressRatio);
        context.method_25294(progressX, progressY, progressX + filledWidth, progressY + 4, progressColor);

        for (int i = 0; i < TOPLAM_ADIM; i++) {
            // i / 9 spreads the ten dots across the whole bar, with step 0 at the left end and
            // step 9 at the right end; dots for reached steps are white and the current one is
            // drawn larger.
            int dotX = progressX + (int)((float)i / (TOPLAM_ADIM - 1) * progressWidth);
            int dotColor = (i <= mevcutAdim) ? 0xFFFFFFFF : 0x44FFFFFF;
            int dotSize = (i == mevcutAdim) ? 3 : 2;
            context.method_25294(dotX - dotSize, progressY - dotSize + 2, 
                        dotX + dotSize, progressY + dotSize + 2, dotColor);
        }

        context.method_25300(this.field_22793,
            "§7" + (mevcutAdim + 1) + " / " + TOPLAM_ADIM, centerX, progressY + 8, 0xFFAAAAAA);

        // With eased progress at 0.875 going forward, the offset is (0.125 × 30) = 3 px and alpha
        // is 223, so text slides in and fades up together.
        int slideOffset = animasyonAktif ? (int)((1f - easedProgress) * 30 * animasyonYonu) : 0;
        int alpha = (int)(easedProgress * 255);
        // The lower bound of 10 keeps alpha from reaching zero at the start of a step.
        alpha = Math.max(10, alpha);

        int contentY = progressY + 25;

        context.method_51448().pushMatrix();
        context.method_51448().scale(2.0f, 2.0f);
        // Alpha goes into the top byte over a fixed RGB, so only the opacity follows the
        // animation.
        int iconColor = (alpha << 24) | 0xFFFFFF;
        // The 2× scale halves the coordinates, so the icon is centred at the shifted centre and
        // contentY.
        context.method_25300(this.field_22793,
            ADIM_IKONLARI[mevcutAdim], (int)((centerX + slideOffset) / 2f), (int)(contentY / 2f), iconColor);
        context.method_51448().popMatrix();

        context.method_51448().pushMatrix();
        context.method_51448().scale(1.3f, 1.3f);
        int titleColor = (alpha << 24) | 0xFFD700;
        context.method_27534(this.field_22793,
            class_2561.method_43471(ADIM_BASLIKLARI[mevcutAdim]), 
            (int)((centerX + slideOffset) / 1.3f), (int)((contentY + 28) / 1.3f), titleColor);
        context.method_51448().popMatrix();

        int descColor = (alpha << 24) | 0xDDDDDD;
        context.method_27534(this.field_22793,
            class_2561.method_43471(ADIM_ACIKLAMALARI[mevcutAdim]), 
            centerX + slideOffset, contentY + 50, descColor);

        int detailY = contentY + 75;
        // Detail text is 90% as opaque as the main text, with the same floor of 10.
        int detailAlpha = Math.max(10, (int)(alpha * 0.9f));
        int detailColor = (detailAlpha << 24) | 0xAABBCC;

        int detailBoxWidth = panelWidth - 40;
        int detailBoxX = centerX - detailBoxWidth / 2;
        int detailBoxY = detailY - 5;
        int detailBoxHeight = 85;
        
        // At full alpha 255 the box fill reaches 63 and its border 42; the floor of 1 keeps both
        // from becoming fully transparent.
        int boxBgAlpha = Math.max(1, alpha / 4);
        int boxBorderAlpha = Math.max(1, alpha / 6);
        
        context.method_25294(detailBoxX, detailBoxY, detailBoxX + detailBoxWidth, detailBoxY + detailBoxHeight, 
                    (boxBgAlpha << 24) | 0x0A1628);
        context.method_49601(detailBoxX, detailBoxY, detailBoxWidth, detailBoxHeight, 
                    (boxBorderAlpha << 24) | 0x5FA8D3);

        // The three detail lines sit 22 px apart and are shrunk to fit within 350 px, which is the
        // box width less 10.
        int maxTextWidth = detailBoxWidth - 10;
        drawScaledCenteredText(context, class_2561.method_43471(ADIM_DETAYLARI_1[mevcutAdim]), 
            centerX + slideOffset, detailY + 8, maxTextWidth, detailColor);
        drawScaledCenteredText(context, class_2561.method_43471(ADIM_DETAYLARI_2[mevcutAdim]), 
            centerX + slideOffset, detailY + 30, maxTextWidth, detailColor);
        drawScaledCenteredText(context, class_2561.method_43471(ADIM_DETAYLARI_3[mevcutAdim]), 
            centerX + slideOffset, detailY + 52, maxTextWidth, detailColor);

        // The blinking arrow shows only before the last step; its alpha swings from 100 to 255
        // with a period of about 2.5 seconds.
        if (mevcutAdim < TOPLAM_ADIM - 1) {
            float blink = (float)(Math.sin(System.currentTimeMillis() / 400.0) * 0.5 + 0.5);
            int arrowAlpha = (int)(100 + blink * 155);
            int arrowColor = (arrowAlpha << 24) | 0xFFD700;
            context.method_25300(this.field_22793, "→", centerX + 145, this.field_22790 - 30, arrowColor);
        }

        // The buttons added in method_25426 are drawn by this superclass call after the panel, so
        // they appear on top of it.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Interpolates each ARGB channel separately after clamping t to 0..1. For example, from
     * 0xFF1B4965 to 0xFF5FA8D3 at t = 0.5, red goes 27→61, green 73→120 and blue 101→156, while
     * alpha stays 255.
     */
    private int lerpColor(int color1, int color2, float t) {
        t = Math.max(0, Math.min(1, t));
        int a1 = (color1 >> 24) & 0xFF, r1 = (color1 >> 16) & 0xFF, g1 = (color1 >> 8) & 0xFF, b1 = color1 & 0xFF;
        int a2 = (color2 >> 24) & 0xFF, r2 = (color2 >> 16) & 0xFF, g2 = (color2 >> 8) & 0xFF, b2 = color2 & 0xFF;
        int a = (int)(a1 + (a2 - a1) * t);
        int r = (int)(r1 + (r2 - r1) * t);
        int g = (int)(g1 + (g2 - g1) * t);
        int b = (int)(b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Text wider than maxWidth is shrunk by maxWidth / textWidth; for example, 500 px of text in
     * 350 px is scaled by 0.7. It translates to x, y first and draws at 0, 0, so the scale pivots
     * on the centre anchor. The width > 0 check keeps the division away from zero.
     */
    private void drawScaledCenteredText(class_332 context, class_2561 text, int x, int y, int maxWidth, int color) {
        int textWidth = this.field_22793.method_27525(text);
        
        if (textWidth > maxWidth && textWidth > 0) {
            float scale = (float) maxWidth / textWidth;
            context.method_51448().pushMatrix();
            context.method_51448().translate(x, y);
            context.method_51448().scale(scale, scale);
            context.method_27534(this.field_22793, text, 0, 0, color);
            context.method_51448().popMatrix();
        } else {
            context.method_27534(this.field_22793, text, x, y, color);
        }
    }
}
