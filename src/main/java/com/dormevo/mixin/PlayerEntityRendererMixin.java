/*
 * Takes over the drawing of player name tags. With the name-tag setting off, every label is
 * suppressed; neutral players keep the vanilla label, and enemies and friends get a replacement
 * tag instead. renderDiplomatikNametag draws that replacement as white text over a background
 * tinted from the configured enemy or friend colour. It places the tag by raising, rotating and
 * scaling the pose stack, as the comments there describe.
 */
package com.dormevo.mixin;

import com.dormevo.DiplomatikOyuncuTespit;
import com.dormevo.TownyUtils;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * PlayerEntityRenderer.renderLabelIfPresent metodunu hedef alır.
 */
@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {

    @Inject(method = "renderLabelIfPresent", at = @At("HEAD"), cancellable = true)
    private void onRenderLabel(class_10055 state, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // If the mod is not ready yet, labels render as vanilla even where the setting would hide
        // them.
        if (TownyUtils.getInstance() == null || TownyUtils.getInstance().getAyarYoneticisi() == null) return;

        if (!TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isNametagGoster()) {
            ci.cancel();
            return;
        }

        String oyuncuIsmi = state.field_53529;
        
        DiplomatikOyuncuTespit.DiplomatikDurum durum = TownyUtils.getInstance().getOyuncuTespit().oyuncuDurumunuAl(oyuncuIsmi);
        
        // Tarafsızsa (NOTR) vanilla render'a izin ver.
        if (durum == DiplomatikOyuncuTespit.DiplomatikDurum.NOTR) {
            return; // Devam et (Normal yazıyı yazdır)
        }

        // Tarafsız değilse, tüm normal nametag yazısını İPTAL et.
        ci.cancel();

        // Diplomatik renklerle kendi etiketimizi çiz
        renderDiplomatikNametag(state, text, matrices, vertexConsumers, light, durum);
    }

    /**
     * Runs after the vanilla label has been cancelled, so any failure here leaves the player with
     * no tag for that frame.
     */
    private void renderDiplomatikNametag(class_10055 state, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light, DiplomatikOyuncuTespit.DiplomatikDurum durum) {
        // Exceptions are swallowed so that a drawing error does not stop the game, as the catch
        // comment states.
        try {
            class_310 client = class_310.method_1551();
            class_327 textRenderer = client.field_1772;

            // Diplomatik duruma göre renk al
            int colorInt = (durum == DiplomatikOyuncuTespit.DiplomatikDurum.DUSMAN) ?
                    TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().getDusmanHitboxRengi() :
                    TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().getDostHitboxRengi();

            // These floats only feed the background colour, e.g. 0xFF0000 gives r 1, g 0 and b 0.
            float r = ((colorInt >> 16) & 255) / 255.0f;
            float g = ((colorInt >> 8) & 255) / 255.0f;
            // The background scales each channel down to at most 128 and adds alpha 0x80: for
            // 0xFF0000, r times 128 is 128, so bgColor becomes 0x80800000.
            float b = (colorInt & 255) / 255.0f;
            
            // Arka plan: durum renginin koyulaştırılmış, yarı saydam hali
            int bgColor = 0x80000000 | ((int)(r * 128) << 16) | ((int)(g * 128) << 8) | ((int)(b * 128));

            boolean sneaking = state.field_53334; // sneaking

            float height = state.field_53330 + 0.5f; // Etiketi biraz yukarı taşı
            
            // The pushed pose keeps the translation, rotation and scale below from affecting later
            // rendering, and it is popped at the end of the block.
            matrices.method_22903();
            matrices.method_22904(0.0, height, 0.0);
            
            // Etiketi kameraya döndür
            matrices.method_22907(client.method_1561().method_24197());
            
            // Nametag ölçeği
            matrices.method_22905(-0.025f, -0.025f, 0.025f);
            
            // Taken after the -0.025 scale, so text pixels map to small world units, with the x
            // and y axes mirrored.
            Matrix4f matrix4f = matrices.method_23760().method_23761();
            // Half the text width, negated, centres the label; integer division truncates odd
            // widths, e.g. a width of 37 gives -18.
            float textX = -textRenderer.method_27525(text) / 2;

            // Önce arka plan kutusuyla yazıyı çiz (eğilirken duvar arkasından görünmez)
            textRenderer.method_27522(
                text, 
                textX, 
                0.0f, 
                0xFFFFFFFF, // Yazı rengi
                false, 
                matrix4f, 
                vertexConsumers, 
                sneaking ? class_327.class_6415.field_33993 : class_327.class_6415.field_33994,
                bgColor, 
                light
            );
            
            // Eğilmiyorsa yazıyı arka plansız tekrar çiz
            if (!sneaking) {
                // When not sneaking, the first pass used field_33994 with the background, and this
                // pass repeats the text with field_33993 and a zero background; when sneaking, the
                // single pass already used field_33993.
                textRenderer.method_27522(
                    text, 
                    textX, 
                    0.0f, 
                    0xFFFFFFFF, 
                    false, 
                    matrix4f, 
                    vertexConsumers, 
                    class_327.class_6415.field_33993, 
                    0, 
                    light
                );
            }
            // Matches the push at the start of the drawing block.
            matrices.method_22909();
        } catch (Exception e) {
            // Çizim hatası oyunu durdurmasın
        }
    }
}
