/*
 * Hooks the dispatcher's render and renderHitboxes so that hitbox drawing knows which entity it
 * belongs to. The head of render stores the entity in a thread-local and can cancel the whole
 * render of text display entities when that setting is off; the tail of render clears it again.
 * renderHitboxes reads that entity and suppresses outlines for display entities and for invisible
 * non-players. Then, when the hitbox setting is on, it draws player boxes itself in the enemy or
 * friend colour and cancels the vanilla outline, while neutral players keep the default.
 */
package com.dormevo.mixin;

import com.dormevo.DiplomatikOyuncuTespit;
import com.dormevo.TownyUtils;
import com.dormevo.util.RenderUtil;

import net.minecraft.class_10017;
import net.minecraft.class_10055;
import net.minecraft.class_10932;
import net.minecraft.class_10933;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_8113;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entity render dispatcher'ı hedef alır: TextDisplay varlıklarını gizler ve
 * oyuncu hitbox'larını diplomatik duruma göre renklendirir.
 */
@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {

    // renderHitboxes sırasında hangi varlığın çizildiğini bilmek için
    private static final ThreadLocal<class_1297> CURRENT_ENTITY = new ThreadLocal<>();
    /**
     * Shared across all calls and never reset; it only serves to thin the debug log to every 40th
     * qualifying hitbox.
     */
    private static int logSpamKorumasi = 0;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void onRenderHead(class_1297 entity, double x, double y, double z, float tickProgress, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Set first, before the possible cancel below, so renderHitboxes running inside this
        // render can find the entity.
        CURRENT_ENTITY.set(entity);
        
        // Ayar kapalıysa TextDisplay objelerini gizle
        if (TownyUtils.getInstance() != null && TownyUtils.getInstance().getAyarYoneticisi() != null) {
            if (entity instanceof class_8113.class_8123) {
                if (!TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isTextDisplayGoster()) {
                    // Cancelling here skips the entity's entire render, not just its outline.
                    ci.cancel();
                    return;
                }
            }
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void onRenderTail(class_1297 entity, double x, double y, double z, float tickProgress, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Cleared so that a later renderHitboxes call outside this render does not see this
        // entity.
        CURRENT_ENTITY.remove();
    }

    @Inject(method = "renderHitboxes", at = @At("HEAD"), cancellable = true)
    private void onRenderHitboxes(class_4587 matrices, class_10017 state, class_10933 hitboxAndView, class_4597 vertexConsumers, CallbackInfo ci) {
        // Can be null when no entity was recorded; every check below that uses entity allows for
        // that.
        class_1297 entity = CURRENT_ENTITY.get();
        class_310 client = class_310.method_1551();
        if (client == null) return;

        if (TownyUtils.getInstance() == null || TownyUtils.getInstance().getAyarYoneticisi() == null) return;

        // TextDisplay varlıklarının çerçevesini çizme
        if (entity instanceof class_8113.class_8123) {
            ci.cancel();
            return;
        }

        // Display state'lerinden gelen çerçeveleri engelle
        String stateClassName = state.getClass().getSimpleName();
        // Works from the render state alone, so it still blocks display outlines when entity is
        // null.
        if (stateClassName.contains("TextDisplay") || stateClassName.contains("DisplayEntity")) {
            ci.cancel();
            return;
        }

        // Diğer Display varlıklarının çerçevesini de engelle
        if (entity instanceof class_8113) {
            // Covers the remaining display subtypes, beyond the text variant handled above.
            ci.cancel();
            return;
        }

        // Test hesabında hata ayıklama: yakındaki varlıkları logla
        if (entity != null && client.field_1724 != null && client.field_1724.method_7334().getName().equalsIgnoreCase("ornekoyuncu")) {
            if (TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isDebugModu()) {
                // Sadece bizden 5 blok içindeki objeleri logla
                if (entity != client.field_1724 && entity.method_5739(client.field_1724) < 5.0f) {
                    logSpamKorumasi++;
                    // Only draws within 5 blocks of the local player raise the counter, so one in
                    // 40 of them is logged, e.g. the 40th, 80th and so on.
                    if (logSpamKorumasi % 40 == 0) {
                        TownyUtils.LOGGER.info("[HİTBOX-DEBUG] Tespit Edildi -> Tipi: {} | State: {} | Görünmez: {} | Renk Kodu: {}", 
                            entity.getClass().getSimpleName(), 
                            stateClassName, // Obje türünü de logla
                            entity.method_5767(), 
                            Integer.toHexString(entity.method_22861())
                        );
                    }
                }
            }
        }
        
        // Players are exempt, so invisible players can still get an outline.
        if (entity != null && !(entity instanceof class_1657) && entity.method_5767()) {
            // Görünmez oyuncu dışı varlıkların çerçevesini gizle
            ci.cancel();
            return;
        }

        if (!TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isHitboxGoster()) return;
        // Only player render states carry the name used for the diplomatic lookup, so other
        // entities keep the vanilla outline.
        if (!(state instanceof class_10055 playerState)) return;

        String name = playerState.field_53529;
        if (name == null || name.isEmpty()) return;
        
        DiplomatikOyuncuTespit.DiplomatikDurum durum = TownyUtils.getInstance().getOyuncuTespit().oyuncuDurumunuAl(name);
        // Neutral players return before the cancel at the end, so vanilla draws their default
        // outline.
        if (durum == DiplomatikOyuncuTespit.DiplomatikDurum.NOTR) return;

        int color;
        if (durum == DiplomatikOyuncuTespit.DiplomatikDurum.DUSMAN) {
            color = TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().getDusmanHitboxRengi();
        } else {
            color = TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().getDostHitboxRengi();
        }

        // Splits 0xRRGGBB into floats from 0 to 1, e.g. 0xFF4040 gives r 1.0, g about 0.25 and b
        // about 0.25; any alpha byte is ignored, and the boxes are drawn fully opaque.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_23594());

        // Each hitbox's six corner values become a box, which is shifted by the hitbox's three
        // trailing components through method_989 before drawing.
        for (class_10932 hitbox : hitboxAndView.comp_3864()) {
            class_238 box = new class_238(hitbox.comp_3849(), hitbox.comp_3850(), hitbox.comp_3851(), hitbox.comp_3852(), hitbox.comp_3853(), hitbox.comp_3854());
            RenderUtil.drawBox(matrices, vertices, box.method_989(hitbox.comp_3855(), hitbox.comp_3856(), hitbox.comp_3857()), r, g, b, 1.0f);
        }
        
        // Cancelling after the custom draw keeps the vanilla outline from also being drawn in its
        // default colour.
        ci.cancel();
    }
}
