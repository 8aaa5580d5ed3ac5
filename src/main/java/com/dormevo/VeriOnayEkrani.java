/*
 * Shows a consent prompt with accept and decline buttons over a darkened backdrop, stores the
 * choice in the shared settings and then returns to the screen it was opened from. Each button
 * first saves through karariKaydet, which sets the sharing flag and the asked-already flag before
 * one kaydet call writes both. It then calls method_25419, which hands parent back to the client.
 * The buttons laid out in method_25426 and the panel drawn in method_25394 are both placed
 * relative to the current width and height, so they stay centred together.
 */
package com.dormevo;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class VeriOnayEkrani extends class_437 {

    private final class_437 parent;
    private final boolean ilkSefer;

    public VeriOnayEkrani(class_437 parent, boolean ilkSefer) {
        super(class_2561.method_43471("townyutils.consent.title"));
        this.parent = parent;
        this.ilkSefer = ilkSefer;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Kabul Et butonu
        this.method_37063(class_4185.method_46430(class_2561.method_43471("townyutils.consent.accept"), button -> {
            // Both buttons record a decision, so declining marks the prompt as answered just as
            // accepting does.
            karariKaydet(true);
            this.method_25419(); // Açıldığı ekrana geç
        }).method_46434(centerX - 105, centerY + 80, 100, 20).method_46431());

        // Reddet butonu
        this.method_37063(class_4185.method_46430(class_2561.method_43471("townyutils.consent.decline"), button -> {
            karariKaydet(false);
            this.method_25419(); // Çık ve geri dön
        }).method_46434(centerX + 5, centerY + 80, 100, 20).method_46431());
    }

    private void karariKaydet(boolean kabulEdildi) {
        // If the main instance or its settings manager is not available yet, the decision is
        // dropped without saving and the screen still closes.
        if (TownyUtils.getInstance() != null && TownyUtils.getInstance().getAyarYoneticisi() != null) {
            AyarYoneticisi.Ayarlar ayarlar = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar();
            ayarlar.setVeriPaylasimi(kabulEdildi);
            ayarlar.setVeriIzniSoruldu(true); // Artık tekrar sorulmamalı
            TownyUtils.getInstance().getAyarYoneticisi().kaydet();
        }
    }

    @Override
    public void method_25419() {
        // Without a client reference it falls back to the inherited close behaviour instead of
        // switching to parent.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        } else {
            super.method_25419();
        }
    }

    /**
     * Replaces the default background with one flat black fill at alpha 0xAA across the whole
     * screen.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Arka planı karart
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Uyarı paneli ve mavi çerçevesi
        context.method_25294(centerX - 160, centerY - 110, centerX + 160, centerY + 110, 0xDD000000);
        // The outline's 320 by 220 size matches the fill above, which spans centerX-160 to
        // centerX+160 and centerY-110 to centerY+110.
        context.method_49601(centerX - 160, centerY - 110, 320, 220, 0xFF44AAFF);

        // Başlık
        merkeziMetinCiz(context, "townyutils.consent.header", centerX, centerY - 90, 0xFFFFD700);

        // Paragraf (açıklamalar)
        int y = centerY - 60;
        // Lines are 15 pixels apart, with a 25-pixel gap before the two red-tinted lines; for
        // centerY 120 they land at y 60, 75, 90, 115 and 130.
        merkeziMetinCiz(context, "townyutils.consent.line1", centerX, y);
        y += 15;
        merkeziMetinCiz(context, "townyutils.consent.line2", centerX, y);
        y += 15;
        merkeziMetinCiz(context, "townyutils.consent.line3", centerX, y);
        y += 25;
        merkeziMetinCiz(context, "townyutils.consent.line4", centerX, y, 0xFFFFAAAA);
        y += 15;
        merkeziMetinCiz(context, "townyutils.consent.line5", centerX, y, 0xFFFFAAAA);

        // Called after the panel so the buttons added in method_25426 are drawn on top of it.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void merkeziMetinCiz(class_332 context, String key, int x, int y) {
        // Defaults to opaque white.
        merkeziMetinCiz(context, key, x, y, 0xFFFFFFFF);
    }

    private void merkeziMetinCiz(class_332 context, String key, int x, int y, int renk) {
        // x is the horizontal centre of the text, not its left edge.
        context.method_27534(this.field_22793, class_2561.method_43471(key), x, y, renk);
    }
}
