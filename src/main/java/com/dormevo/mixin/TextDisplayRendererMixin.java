/*
 * Hides every text display entity when the settings turn text displays off, by cancelling the
 * renderer's render method at its head.
 */
package com.dormevo.mixin;

import com.dormevo.TownyUtils;

import net.minecraft.class_10071;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8138.class_8141.class)
public class TextDisplayRendererMixin {

    // TextDisplay render edilmeden önce çalışır
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void renderHead(class_10071 state, class_4587 matrices, class_4597 vertexConsumers, int light, float tickDelta, CallbackInfo ci) {
        // If TownyUtils or its settings manager is not available yet, nothing is cancelled and
        // text displays render as usual.
        if (TownyUtils.getInstance() != null && TownyUtils.getInstance().getAyarYoneticisi() != null) {
            // Ayarlardan kontrol: kapalıysa TextDisplay çizilmez
            if (!TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isTextDisplayGoster()) {
                ci.cancel();
            }
        }
    }
}
