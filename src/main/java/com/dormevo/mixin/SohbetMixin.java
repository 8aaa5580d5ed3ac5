/*
 * Intercepts each chat line before the chat HUD adds it and passes its text through a fixed chain
 * of consumers. The chain runs in order: the Towny data collector while it is collecting, the
 * command-reply resolver, auto-setup, combat detection, then Towny member-list output. A consumer
 * that claims the line cancels the callback, so the line never reaches the chat window. The
 * collector and combat steps only read the line and never hide it.
 */
package com.dormevo.mixin;

import com.dormevo.DiplomatikOyuncuTespit;
import com.dormevo.OtomatikKurulum;
import com.dormevo.TownyUtils;
import com.dormevo.util.OyuncuUlusCozumleyici;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_338.class)
public class SohbetMixin {

    /**
     * Injecting at HEAD with cancellable set lets ci.cancel() skip the whole body of addMessage,
     * which is how claimed lines are hidden.
     */
    @Inject(method = "addMessage(Lnet/minecraft/text/Text;)V", at = @At("HEAD"), cancellable = true)
    private void mesajEklendigindeBasit(class_2561 message, CallbackInfo ci) {
        processChatMessage(message, ci);
    }

    private void processChatMessage(class_2561 message, CallbackInfo ci) {
        // Veri toplama sürüyorsa Towny yanıtını toplayıcıya ilet
        if (TownyUtils.getInstance() != null && TownyUtils.getInstance().getVeriToplayici() != null && message != null) {
            String mesajMetni = message.getString();
            if (TownyUtils.getInstance().getVeriToplayici().isToplaniyor()) {
                TownyUtils.getInstance().getVeriToplayici().townyYanitiIsle(mesajMetni);
            }
        }

        try {
            // Each early return here leaves ci untouched, so the message is shown normally.
            if (TownyUtils.getInstance() == null) return;
            DiplomatikOyuncuTespit oyuncuTespit = TownyUtils.getInstance().getOyuncuTespit();
            if (oyuncuTespit == null) return;

            if (message == null) return;
            
            String mesajMetni = message.getString();
            // Blank or whitespace-only lines skip every handler below.
            if (mesajMetni == null || mesajMetni.trim().isEmpty()) return;

            // 0. Komut çıktısı bekleniyorsa önce onu işle
            if (OyuncuUlusCozumleyici.isKomutCevapBekleniyor()) {
                // The resolver goes before auto-setup and Towny handling, so a line it consumes is
                // not also processed by them.
                boolean islendi = OyuncuUlusCozumleyici.cevapIsle(mesajMetni);
                if (islendi) {
                    ci.cancel();
                    return;
                }
            }

            // Otomatik kurulum mesajı ise yakala
            if (OtomatikKurulum.getInstance() != null) {
                boolean handled = OtomatikKurulum.getInstance().onChat(mesajMetni);
                if (handled) {
                    ci.cancel(); // Kurulum mesajı işlendiyse sohbete yazdırma
                    return;
                }
            }

            // The lower-cased copy is used only for keyword matching; the handlers receive the
            // original text.
            String mesajKucuk = mesajMetni.toLowerCase();
            
            // 1. Combat mesajı kontrolü
            try {
                // Runs on every non-blank line not claimed above. Its exceptions are swallowed so
                // the Towny check below still runs.
                oyuncuTespit.combatMesajiKontrol(mesajMetni);
            } catch (Exception e) {
                // Hata yok sayılır, mesaj işleme devam eder
            }

            // 2. Towny mesajı mı kontrol et
            boolean townyMesajiMi = mesajKucuk.contains("online") ||
                    mesajKucuk.contains("residents") ||
                    mesajKucuk.contains("members") ||
                    mesajKucuk.contains("çevrimiçi") ||
                    mesajKucuk.contains("cevrimici") ||
                    mesajKucuk.contains("ulusta") ||
                    mesajKucuk.contains("üye") ||
                    mesajKucuk.contains("uye") ||
                    mesajKucuk.contains("krallıkta");

            // A list such as "Residents [3]: A, B, C" passes on "residents" plus ":". Ordinary
            // chat like "x: anyone online?" also passes on text alone, so the pending-command flag
            // below decides whether anything is hidden.
            if (townyMesajiMi && mesajMetni.contains(":")) {
                // Normal oyuncu sohbetini gizleme;
                // sadece komut çıktısı bekleniyorsa yakala
                boolean bizimKomut = oyuncuTespit.isKomutCevapBekleniyor();

                if (bizimKomut) {
                    try {
                        class_310 client = class_310.method_1551();
                        if (client != null) {
                            oyuncuTespit.sohbetMesajıIsle(mesajMetni, client);
                            // Cancel is reached only when sohbetMesajıIsle returns without
                            // throwing. If it throws, the catch prints the trace and the line
                            // stays visible.
                            ci.cancel(); // Sadece bizim komutumuzun çıktısı sohbete yazdırılmaz
                        }
                    } catch (Exception clientEx) {
                        clientEx.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Hata sadece loglanır, mod çökmesin
            e.printStackTrace();
        }
    }
}
