/*
 * Injects at the head of getTeamColorValue for every entity and, for players only, replaces the
 * returned team colour with one chosen from the player's diplomatic status while the hitbox
 * setting is on. Neutral players get plain white, and enemies and friends get the colours from the
 * global settings. Any other status, a missing instance, settings object or name, or the setting
 * being off leaves the vanilla result untouched.
 */
package com.dormevo.mixin;

import com.dormevo.DiplomatikOyuncuTespit;
import com.dormevo.TownyUtils;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Oyuncuların takım renklerini (diplomasi durumlarına göre) belirleyen mixin.
 */
@Mixin(class_1297.class)
public abstract class EntityMixin {
  
  @Inject(method = "getTeamColorValue", at = @At("HEAD"), cancellable = true)
  private void overrideTeamColor(CallbackInfoReturnable<Integer> cir) {
    if ((Object) this instanceof class_1657 player) {
      // Checked on every call because the hook can run before the mod instance or its settings
      // exist.
      if (TownyUtils.getInstance() == null || TownyUtils.getInstance().getAyarYoneticisi() == null) return;
      if (!TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isHitboxGoster()) return;

      String name = player.method_7334().getName();
      if (name == null || name.isEmpty()) return;
      
      DiplomatikOyuncuTespit.DiplomatikDurum durum = TownyUtils.getInstance().getOyuncuTespit().oyuncuDurumunuAl(name);
      if (durum == DiplomatikOyuncuTespit.DiplomatikDurum.NOTR) {
        cir.setReturnValue(0xFFFFFF);
      } else if (durum == DiplomatikOyuncuTespit.DiplomatikDurum.DUSMAN) {
        cir.setReturnValue(TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().getDusmanHitboxRengi());
      } else if (durum == DiplomatikOyuncuTespit.DiplomatikDurum.DOST) {
        cir.setReturnValue(TownyUtils.getInstance().getAyarYoneticisi().getGlobalAyarlar().getDostHitboxRengi());
      }
    }
  }
}
