package com.dormevo.event;

import com.dormevo.TownyUtils;
import com.dormevo.util.KusatmaIstatisikleri;
import com.dormevo.util.KusatmaScoreboardOkuyucu;
import com.dormevo.util.OyuncuUlusCozumleyici;
import com.dormevo.util.SiegeWarVeriGonderici;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kuşatma kill mesajlarını dinler, istatistikleri günceller ve SiegeWar veri göndericisine iletir.
 *
 * Mesaj formatları:
 * - [Ulus] Kasaba Kuşatması - Kuşatmacı Kurban, Saldırgan tarafından öldürüldü. ( Puan +1000 )
 * - [Ulus] Kasaba Kuşatması - Savunucu Kurban, Saldırgan tarafından öldürüldü. ( Puan -1000 )
 */
public class KusatmaChatDinleyici {
  private static final Logger LOGGER = LoggerFactory.getLogger("TownyUtils-SiegeWar");
  /**
   * Groups: 1 nation in brackets, 2 town (lazy, up to "Kuşatması"), 3 role word, 4 victim, 5
   * attacker. Names are single non-space tokens. find() is used, so the trailing points part need
   * not match.
   */
  private static final Pattern KUSATMA_KILL_PATTERN = Pattern.compile(
      "\\[([^\\]]+)\\]\\s+(.+?)\\s+Kuşatması\\s+-\\s+(Kuşatmacı|Savunucu)\\s+(\\S+),\\s+(\\S+)\\s+tarafından\\s+öldürüldü\\."
  );

  /**
   * Mesaj bazlı deduplikasyon — aynı mesajın kısa süre içinde iki kez işlenmesini önler.
   */
  private static final Map<String, Long> MESAJ_DEDUP = new ConcurrentHashMap<>();
  /**
   * A repeat within 2000 ms is dropped, and entries older than 4000 ms are purged on each call.
   */
  private static final long MESAJ_DEDUP_MS = 2000L;

  /**
   * Dinleyiciyi kaydet.
   */
  public static void register() {
    ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
      // Overlay messages are skipped; only regular game chat is examined.
      if (overlay) return;

      // Modül kapalıysa hiçbir mesaj işleme
      boolean aktif = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().isSiegewarAktif();
      if (!aktif) return;

      String plainText = message.getString();

      // Test komutunu kontrol et
      testKomutuKontrol(plainText);

      // Kuşatma mesajı mı?
      if (plainText.contains("Kuşatması") && plainText.contains("tarafından öldürüldü")) {
        parseVeKaydet(plainText);
      }
    });
  }

  /**
   * Test hesabıyla oynanırken chat'te test komutu görülürse sahte bir kill mesajı işler.
   */
  private static void testKomutuKontrol(String chatMessage) {
    // Yalnızca test hesabında çalışır
    class_310 client = class_310.method_1551();
    if (client == null || client.field_1724 == null) return;

    String myName = client.field_1724.method_5477().getString();
    // Only the local player with this account name, ignoring case, can trigger the fake kill.
    if (!"ornekoyuncu".equalsIgnoreCase(myName)) return;

    if (chatMessage.contains("!osrdmtest")) {
      LOGGER.info("[SiegeWar-TEST] ornekoyuncu test komutu algılandı!");
      
      // Sahte bir mesaj yaratıp parse edin
      String testMsg = "[TestNation] TestKasaba Kuşatması - Kuşatmacı TestVictim, ornekoyuncu tarafından öldürüldü. ( Puan -1000 )";
      LOGGER.info("[SiegeWar-TEST] Sahte mesaj parse ediliyor: {}", testMsg);
      // The fake message passes through the same dedup, so repeating the command within 2 s does
      // nothing.
      parseVeKaydet(testMsg);
      
      LOGGER.info("[SiegeWar-TEST] Test tamamlandı!");
    }
  }

  /**
   * Mesajı parse et, istatistikleri güncelle ve kill event'ini ayarla.
   */
  public static void parseVeKaydet(String chatMessage) {
    // Deduplikasyon guard: aynı mesaj son 2 saniyede zaten işlendiyse atla.
    long now = System.currentTimeMillis();
    // Eski mesaj kayıtlarını temizle
    MESAJ_DEDUP.entrySet().removeIf(e -> (now - e.getValue()) > (MESAJ_DEDUP_MS * 2));
    // The key is the whole message text, recorded before the regex runs. Identical text within 2 s
    // counts once even if it is a real repeat.
    Long lastSeen = MESAJ_DEDUP.get(chatMessage);
    if (lastSeen != null && (now - lastSeen) < MESAJ_DEDUP_MS) {
      LOGGER.debug("[SiegeWar] Mesaj-bazlı dedup: bu mesaj zaten işlendi");
      return;
    }
    MESAJ_DEDUP.put(chatMessage, now);

    Matcher matcher = KUSATMA_KILL_PATTERN.matcher(chatMessage);
    if (!matcher.find()) {
      LOGGER.debug("[SiegeWar] Kuşatma regex eşleşmedi: {}", chatMessage);
      return;
    }

    String nation = matcher.group(1);
    String town = matcher.group(2);
    String role = matcher.group(3); // "Kuşatmacı" veya "Savunucu"
    String victim = matcher.group(4);
    String attacker = matcher.group(5);
    // Keeps only letters, digits and underscore, so "Ali!" becomes "Ali". The result can be empty.
    attacker = attacker.replaceAll("[^A-Za-z0-9_]+", "");
    victim = victim.replaceAll("[^A-Za-z0-9_]+", "");

    LOGGER.info("[SiegeWar] MATCH! attacker={}, victim={}, town={}, role={}, nation={}",
        attacker, victim, town, role, nation);

    class_310 client = class_310.method_1551();
    if (client == null || client.field_1724 == null)
      return;

    String myName = client.field_1724.method_5477().getString();
    
    if (attacker.isEmpty() || town == null || town.isEmpty()) {
      LOGGER.warn("[SiegeWar] Eksik veri — attacker={}, town={}", attacker, town);
      return;
    }

    // --- GÜVENLİK FİLTRESİ ---
    // Eğer kullanıcı belirli bir kasaba seçtiyse sadece o kasabanın kill'leri işlenir
    String hedefKasaba = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().getSiegewarHedefKasaba();
    // A blank target means every town is processed. The match trims the target and ignores case.
    if (hedefKasaba != null && !hedefKasaba.trim().isEmpty()) {
      if (!town.equalsIgnoreCase(hedefKasaba.trim())) {
        // Çatışma başka bir kasabada oluyor, rapor etmiyoruz!
        return; 
      }
    }

    // Kasaba adını HUD için hemen ilet
    KusatmaScoreboardOkuyucu.autoHudCalistir(town);

    // Ulus tespiti için sorgu ekle
    OyuncuUlusCozumleyici.sorgulaEkle(attacker, victim);

    // HUD istatistikleri için rol normalize et: victim hangi roldeydi?
    String victimRole = null;
    String roleLower = role.toLowerCase();
    // Both the Turkish and the ASCII spelling of the role prefix are accepted.
    if (roleLower.startsWith("kuşatmac") || roleLower.startsWith("kusatmac")) {
      victimRole = "kusatmaci";
    } else if (roleLower.startsWith("savunuc")) {
      victimRole = "savunucu";
    }

    // Kasaba + saldırgan + kurban üçlüsü için dedup — aynı kill tek kez sayılır.
    if (!KusatmaIstatisikleri.dedupKontrol(town, attacker, victim)) {
      LOGGER.debug("[SiegeWar] Deduplikasyon: bu kill zaten kaydedildi");
      return;
    }

    // IN-GAME HUD İSTATİSTİKLERİ ÜRET
    String attackerRole = null;
    if (victimRole != null) {
      // victim savunucu ise attacker kuşatmacı, victim kuşatmacı ise attacker savunucu
      attackerRole = victimRole.equals("savunucu") ? "kusatmaci" : "savunucu";
      
      // Yaşayan / Ölen Listelerini Güncelle
      KusatmaIstatisikleri.oyuncuKilled(town, attacker, attackerRole);
      KusatmaIstatisikleri.oyuncuDied(town, victim, victimRole);
    }
    
    // Şahsi ölüm / kill sayaçlarını güncelle
    if (attacker.equalsIgnoreCase(myName)) {
      KusatmaIstatisikleri.kendiKillEkle(town);
    }
    if (victim.equalsIgnoreCase(myName)) {
      KusatmaIstatisikleri.kendiDeathEkle(town);
    }

    // Rolü bilinen kill'ler için ulus sorgusu ve kill event'i
    if (victimRole != null) {
      OyuncuUlusCozumleyici.sorgulaEkle(attacker, victim);
      
      LOGGER.info("[SiegeWar] Kill event algılandı, ulus tespiti için kuyruğa alındı: attacker={}, victim={}", attacker, victim);
      
      // myName is passed so the sender can tell whether the local player took part.
      SiegeWarVeriGonderici.killEventAyarla(town, attacker, victim, victimRole, myName);
    }
  }
}
