/*
 * Classifies nearby players as friend, enemy or neutral by nation, using two paths that write into
 * one shared state map keyed by lower-cased player name. On the command path, uluslarıGuncelle
 * fills a queue with every configured nation, and sonrakiKomutuCalistir sends one "n online"
 * command at a time. sohbetMesajıIsle then scores the names in the next chat message through
 * kesinOyuncuTespiti. On the nametag path, tick periodically pairs text holograms with the closest
 * player and passes them to nametagdanTespit. Combat messages pause the command path, entries
 * expire after ten minutes unseen, and a change in the configured nation lists wipes every cache.
 */
package com.dormevo;

import com.dormevo.mixin.TextDisplayEntityAccessor;
import com.dormevo.util.OyuncuUlusCozumleyici;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_8113;

/**
 * Güvenli Hibrit Oyuncu Tespit Sistemi
 * /n online komutu + chat analizi + kesin oyuncu tespiti
 * Combat sırasında KESİNLİKLE komut gönderilmez
 */
public class DiplomatikOyuncuTespit {
    private final AyarYoneticisi ayarYoneticisi;
    /**
     * Lower-cased player name to status; both detection paths write here and oyuncuDurumunuAl
     * reads it.
     */
    private final Map<String, DiplomatikDurum> oyuncuDurumlar = new ConcurrentHashMap<>();
    /**
     * Last time each lower-cased name was classified or refreshed; temizleEskiOyuncular uses it to
     * expire entries from oyuncuDurumlar and oyuncuAdayFrekansi.
     */
    private final Map<String, Long> oyuncuSonGorulenZaman = new ConcurrentHashMap<>();
    /**
     * 10 × 60 × 1000 = 600000 ms.
     */
    private static final long OYUNCU_GECERLILIK_SURESI = 10 * 60 * 1000; // 10 dakika
    
    // İki aşamalı doğrulama için
    private final Map<String, Integer> oyuncuAdayFrekansi = new ConcurrentHashMap<>();
    /**
     * Names scored too low to confirm yet, with the status of the nation whose response they
     * appeared in; entries leave when the name is later confirmed.
     */
    private final Map<String, DiplomatikDurum> bekleyenOyuncular = new ConcurrentHashMap<>();
    /**
     * A candidate is confirmed once it has appeared in this many command responses, even with a
     * low score.
     */
    private static final int ONAY_ESIGI = 2; 
    
    /**
     * Entries have the form "<nation>:DOST" or "<nation>:DUSMAN", and are split back apart when
     * they are polled.
     */
    private final Queue<String> komutKuyrugu = new LinkedList<>();
    private boolean komutCevapBekleniyor = false;
    private String aktifUlus = null;
    /**
     * aktifUlus and aktifDurum describe the command in flight; they are non-null only while
     * komutCevapBekleniyor is true.
     */
    private DiplomatikDurum aktifDurum = null;
    
    /**
     * Counts calls to sonrakiKomutuCalistir made while a response is awaited, not milliseconds.
     */
    private int beklemeSayaci = 0;
    /**
     * After 60 such calls without a response, the command is abandoned and recorded for a retry.
     */
    private static final int MAKSIMUM_BEKLEME = 60;
    
    // Combat sistemi
    private boolean combatDurumuAktif = false;
    private long sonCombatZamani = 0;
    /**
     * Commands stay blocked until 20000 ms after the last combat start, even once combat has
     * ended.
     */
    private static final long COMBAT_BEKLEME_SURESI = 20000; // 20 saniye
    /**
     * If no end message arrives, combat is switched off 30000 ms after it began.
     */
    private static final long COMBAT_OTOMATIK_KAPANMA = 30000; // 30 saniye
    
    // Tekrar deneme sistemi
    private List<String> basarisizKomutlar = new ArrayList<>();
    /**
     * Zero means no command has been sent yet, which lets the first command skip the spacing
     * delay.
     */
    private long sonKomutZamani = 0;
    
    /**
     * Set by manuelTespitBaslat so that emptying the queue shows a completion notice once.
     */
    private boolean isManuelTespit = false;
    
    // Kesin oyuncu tespiti - Regex pattern (Java regex syntax)
    private static final Pattern MINECRAFT_USERNAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_]{3,16}$");
    /**
     * Case-insensitive whole-token match against header and rank words that can appear in a
     * response, so they are never scored as names.
     */
    private static final Pattern KESINLIKLE_OYUNCU_DEGIL = Pattern.compile(
        "(?i)^(online|offline|total|members|residents|nation|town|the|and|are|has|of|in|at|currently|" +
        "player|players|ulusta|cevrimici|çevrimiçi|asil|muhtar|kral|vezir|prens|beyefendi|saray|vali|olanlar|krallıkta|krallık)$"
    );
    
    // Değişim takibi için son liste durumları
    private Set<String> sonDostListesi = new HashSet<>();
    private Set<String> sonDusmanListesi = new HashSet<>();
    
    /**
     * Türkçe karakterleri Latin karşılıklarına dönüştüren normalizasyon tablosu.
     */
    private static final Map<Character, Character> TURKCE_KARAKTER_MAP = new HashMap<>();
    
    static {
        // Upper- and lower-case forms map to the same lower-case letter, so the later English
        // lowercasing leaves the result unchanged.
        TURKCE_KARAKTER_MAP.put('ö', 'o');
        TURKCE_KARAKTER_MAP.put('Ö', 'o');
        TURKCE_KARAKTER_MAP.put('ü', 'u');
        TURKCE_KARAKTER_MAP.put('Ü', 'u');
        TURKCE_KARAKTER_MAP.put('ş', 's');
        TURKCE_KARAKTER_MAP.put('Ş', 's');
        TURKCE_KARAKTER_MAP.put('ğ', 'g');
        TURKCE_KARAKTER_MAP.put('Ğ', 'g');
        TURKCE_KARAKTER_MAP.put('ı', 'i');
        TURKCE_KARAKTER_MAP.put('İ', 'i');
        TURKCE_KARAKTER_MAP.put('ç', 'c');
        TURKCE_KARAKTER_MAP.put('Ç', 'c');
        TURKCE_KARAKTER_MAP.put('é', 'e');
        TURKCE_KARAKTER_MAP.put('è', 'e');
        TURKCE_KARAKTER_MAP.put('ê', 'e');
        TURKCE_KARAKTER_MAP.put('ë', 'e');
        TURKCE_KARAKTER_MAP.put('á', 'a');
        TURKCE_KARAKTER_MAP.put('à', 'a');
        TURKCE_KARAKTER_MAP.put('â', 'a');
        TURKCE_KARAKTER_MAP.put('ä', 'a');
        TURKCE_KARAKTER_MAP.put('í', 'i');
        TURKCE_KARAKTER_MAP.put('ì', 'i');
        TURKCE_KARAKTER_MAP.put('î', 'i');
        TURKCE_KARAKTER_MAP.put('ï', 'i');
        TURKCE_KARAKTER_MAP.put('ó', 'o');
        TURKCE_KARAKTER_MAP.put('ò', 'o');
        TURKCE_KARAKTER_MAP.put('ô', 'o');
        TURKCE_KARAKTER_MAP.put('ú', 'u');
        TURKCE_KARAKTER_MAP.put('ù', 'u');
        TURKCE_KARAKTER_MAP.put('û', 'u');
        TURKCE_KARAKTER_MAP.put('ñ', 'n');
    }
    
    /**
     * Builds the comparison form of a nation name: accented letters are mapped through the table,
     * spaces become underscores and the text is lower-cased, so "Güney Ülke" becomes "guney_ulke";
     * null gives "".
     */
    private static String normalizeUlus(String input) {
        if (input == null) return "";
        StringBuilder sb = new StringBuilder(input.length());
        for (char c : input.toCharArray()) {
            Character replacement = TURKCE_KARAKTER_MAP.get(c);
            if (replacement != null) {
                sb.append(replacement);
            } else {
                sb.append(c);
            }
        }
        // Locale.ENGLISH keeps "I" lowering to "i"; under a Turkish default locale it would become
        // a dotless "ı" and fail to match config names.
        return sb.toString().replace(" ", "_").toLowerCase(Locale.ENGLISH);
    }
    
    public DiplomatikOyuncuTespit(AyarYoneticisi ayarYoneticisi) {
        this.ayarYoneticisi = ayarYoneticisi;
    }
    
    /**
     * Ulus değişikliklerini kontrol et.
     */
    private void ulusListesiDegisiklikKontrol() {
        // Copying into sets makes the comparison ignore order and duplicates in the configured
        // lists.
        Set<String> mevcutDostlar = new HashSet<>(ayarYoneticisi.getAyarlar().getDostUluslar());
        Set<String> mevcutDusmanlar = new HashSet<>(ayarYoneticisi.getAyarlar().getDusmanUluslar());
        
        boolean degisti = false;
        
        if (!mevcutDostlar.equals(sonDostListesi)) {
            degisti = true;
            if (ayarYoneticisi.getAyarlar().isDebugModu()) {
                TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] Dost listesi değişti: {} -> {}", sonDostListesi, mevcutDostlar);
            }
            sonDostListesi = mevcutDostlar;
        }
        
        if (!mevcutDusmanlar.equals(sonDusmanListesi)) {
            degisti = true;
            if (ayarYoneticisi.getAyarlar().isDebugModu()) {
                TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] Düşman listesi değişti: {} -> {}", sonDusmanListesi, mevcutDusmanlar);
            }
            sonDusmanListesi = mevcutDusmanlar;
        }
        
        // Any list edit drops all classifications, so players tagged under the old lists do not
        // keep a stale status.
        if (degisti) {
            if (ayarYoneticisi.getAyarlar().isDebugModu()) {
                TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] Liste değişikliği tespit edildi, cache temizleniyor...");
            }
            oyuncuDurumlar.clear();
            oyuncuSonGorulenZaman.clear();
            oyuncuAdayFrekansi.clear();
            bekleyenOyuncular.clear();
        }
    }
    
    /**
     * Komut tabanlı tespitin ana güncelleme metodu
     */
    public void uluslarıGuncelle(class_310 client) {
        // Runs the command path: it checks for list edits, applies the combat gates, refills the
        // queue when it is empty, expires old entries and tries to send the next command.
        if (!ayarYoneticisi.getAyarlar().isModAktif()) {
            return;
        }
        
        ulusListesiDegisiklikKontrol();
        
        AyarYoneticisi.Ayarlar.TespitYontemi yontem = ayarYoneticisi.getAyarlar().getTespitYontemi();
        
        // Sadece NAMETAG yönteminde işlem yapma
        if (yontem == AyarYoneticisi.Ayarlar.TespitYontemi.NAMETAG) {
            return;
        }
        
        long simdikiZaman = System.currentTimeMillis();
        
        // The automatic shut-off is checked here, before the gate below reads combatDurumuAktif.
        if (combatDurumuAktif) {
            if (simdikiZaman - sonCombatZamani >= COMBAT_OTOMATIK_KAPANMA) {
                setCombatDurumu(false);
            }
        }
        
        // sonCombatZamani starts at 0, so before any combat the 20 s cooldown has long passed and
        // the code does not block.
        if (combatDurumuAktif || simdikiZaman - sonCombatZamani < COMBAT_BEKLEME_SURESI) {
            return;
        }
        
        // The queue is refilled only once it is empty, so a full round of nations finishes before
        // the next round begins; retries go first. For example, 2 friends plus 3 enemies plus 1
        // retry gives 6 entries.
        if (komutKuyrugu.isEmpty()) {
            for (String basarisizKomut : basarisizKomutlar) {
                komutKuyrugu.offer(basarisizKomut);
            }
            basarisizKomutlar.clear();
            
            for (String ulus : ayarYoneticisi.getAyarlar().getDostUluslar()) {
                komutKuyrugu.offer(ulus + ":DOST");
            }
            for (String ulus : ayarYoneticisi.getAyarlar().getDusmanUluslar()) {
                komutKuyrugu.offer(ulus + ":DUSMAN");
            }
        }
        // Expiry runs on each refill-capable update, before a new command can be sent.
        temizleEskiOyuncular();
        sonrakiKomutuCalistir(client);
    }
    
    /**
     * Nametag/Hologram analizi
     */
    public void nametagdanTespit(String oyuncuIsmi, String ulusIsmi) {
        // Classifies one player from a hologram text: friends are checked first, then enemies,
        // then the auto-setup nation, and the first match stores the status and its timestamp.
        if (oyuncuIsmi == null || ulusIsmi == null) return;
        
        // "§" plus the following character is a formatting code; removing the pair leaves the
        // visible text.
        String temizUlus = ulusIsmi.replaceAll("§.", "").trim();
        String temizOyuncu = oyuncuIsmi.replaceAll("§.", "").trim();
        
        if (temizOyuncu.isEmpty() || temizUlus.isEmpty()) return;
        
        // The key is lower-cased to match how oyuncuDurumlar is read in oyuncuDurumunuAl.
        String key = temizOyuncu.toLowerCase(Locale.ENGLISH);
        String normalizedUlus = normalizeUlus(temizUlus);
        boolean debugModu = ayarYoneticisi.getAyarlar().isDebugModu();
        
        // Hologramı parçalarına ayır
        String[] ulusParçalari = temizUlus.split("[|,/\\\\]");
        Set<String> normalizedParcalar = new HashSet<>();
        for (String parca : ulusParçalari) {
            String temizParca = normalizeUlus(parca.trim());
            if (!temizParca.isEmpty()) {
                normalizedParcalar.add(temizParca);
            }
        }
        
        if (debugModu) {
            TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] Tespit girişi: Oyuncu={}, Ham Ulus={}, Normalized={}, Parçalar={}", 
                temizOyuncu, temizUlus, normalizedUlus, normalizedParcalar);
        }
        
        // ---- DOST KONTROLÜ ----
        for (String dostUlus : ayarYoneticisi.getAyarlar().getDostUluslar()) {
            if (dostUlus.isEmpty()) continue;
            String normalizedDost = normalizeUlus(dostUlus);
            
            boolean eslesme = false;
            // Matching tries, in order: an exact part, the exact whole text, an underscore-bounded
            // prefix, suffix or infix, and then a bare substring only for names of 4 or more
            // characters. For example, "Ada" does not match "adalar_birligi", but "Kara" matches
            // "karadeniz".
            if (normalizedParcalar.contains(normalizedDost)) 
                eslesme = true;
            else if (normalizedUlus.equals(normalizedDost)) 
                eslesme = true;
            else if (normalizedUlus.startsWith(normalizedDost + "_") || 
                     normalizedUlus.endsWith("_" + normalizedDost) ||
                     normalizedUlus.contains("_" + normalizedDost + "_"))
                eslesme = true;
            else if (normalizedDost.length() >= 4 && normalizedUlus.contains(normalizedDost))
                eslesme = true;
            
            // The first matching friend nation ends the method, so enemy checks never run for this
            // player.
            if (eslesme) {
                DiplomatikDurum eskiDurum = oyuncuDurumlar.get(key);
                
                // Zaten DOST ise veya DÜŞMAN'dan DOST'a geçiş
                oyuncuDurumlar.put(key, DiplomatikDurum.DOST);
                oyuncuSonGorulenZaman.put(key, System.currentTimeMillis());
                
                if (debugModu) {
                    if (eskiDurum == DiplomatikDurum.DUSMAN) {
                        TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] DÜZELTME: {} DÜŞMAN -> DOST (Config: {}, Hologram: {})", 
                            temizOyuncu, dostUlus, temizUlus);
                    } else if (eskiDurum != DiplomatikDurum.DOST) {
                        TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] DOST Tespit: {} (Config: {}, Hologram: {})", 
                            temizOyuncu, dostUlus, temizUlus);
                    }
                }
                return;
            }
        }
        
        // ---- DÜŞMAN KONTROLÜ ----
        for (String dusmanUlus : ayarYoneticisi.getAyarlar().getDusmanUluslar()) {
            if (dusmanUlus.isEmpty()) continue;
            String normalizedDusman = normalizeUlus(dusmanUlus);
            
            boolean eslesme = false;
            if (normalizedParcalar.contains(normalizedDusman)) 
                eslesme = true;
            else if (normalizedUlus.equals(normalizedDusman)) 
                eslesme = true;
            else if (normalizedUlus.startsWith(normalizedDusman + "_") || 
                     normalizedUlus.endsWith("_" + normalizedDusman) ||
                     normalizedUlus.contains("_" + normalizedDusman + "_"))
                eslesme = true;
            else if (normalizedDusman.length() >= 4 && normalizedUlus.contains(normalizedDusman))
                eslesme = true;
            
            if (eslesme) {
                DiplomatikDurum eskiDurum = oyuncuDurumlar.get(key);
                // Eğer oyuncu zaten DOST ise DÜŞMAN'a çevirme (çakışma durumu)
                if (eskiDurum == DiplomatikDurum.DOST) {
                    if (debugModu) {
                        TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] ÇAKIŞMA: {} hem DOST hem DÜŞMAN! DOST korunuyor.", temizOyuncu);
                    }
                    return;
                }
                oyuncuDurumlar.put(key, DiplomatikDurum.DUSMAN);
                oyuncuSonGorulenZaman.put(key, System.currentTimeMillis());
                
                if (debugModu && eskiDurum != DiplomatikDurum.DUSMAN) {
                    TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] DÜŞMAN Tespit: {} (Config: {}, Hologram: {})", 
                        temizOyuncu, dusmanUlus, temizUlus);
                }
                return;
            }
        }
        
        // ---- OTOMATİK DÜŞMAN ----
        String kurulumUlusu = ayarYoneticisi.getAyarlar().getOtomatikKurulumUlus();
        if (kurulumUlusu != null && !kurulumUlusu.isEmpty()) {
            String normalizedKurulumUlusu = normalizeUlus(kurulumUlusu);
            boolean eslesme = normalizedParcalar.contains(normalizedKurulumUlusu) || 
                              normalizedUlus.equals(normalizedKurulumUlusu) ||
                              normalizedUlus.startsWith(normalizedKurulumUlusu + "_") ||
                              normalizedUlus.endsWith("_" + normalizedKurulumUlusu) ||
                              (normalizedKurulumUlusu.length() >= 4 && normalizedUlus.contains(normalizedKurulumUlusu));
            
            if (eslesme) {
                DiplomatikDurum eskiDurum = oyuncuDurumlar.get(key);
                if (eskiDurum != DiplomatikDurum.DOST) {
                    oyuncuDurumlar.put(key, DiplomatikDurum.DUSMAN);
                    oyuncuSonGorulenZaman.put(key, System.currentTimeMillis());
                    
                    if (debugModu && eskiDurum != DiplomatikDurum.DUSMAN) {
                        TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] OTOMATİK DÜŞMAN: {} (Ulus: {})", temizOyuncu, kurulumUlusu);
                    }
                }
            }
        }
        
        if (debugModu) {
            TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] Eşleşme YOK: {} için '{}' (normalized: {})", temizOyuncu, temizUlus, normalizedUlus);
        }
    }
    
    /**
     * Sıradaki komutu çalıştır
     */
    private void sonrakiKomutuCalistir(class_310 client) {
        // While a response is pending, each call only advances the timeout counter, unless that
        // counter reaches the limit.
        if (komutCevapBekleniyor) {
            beklemeSayaci++;
            
            if (beklemeSayaci >= MAKSIMUM_BEKLEME) {
                if (aktifUlus != null && aktifDurum != null) {
                    // Rebuilds the same "<nation>:<STATE>" form used in the queue, so the retry
                    // can be parsed like a fresh entry.
                    String komutVeri = aktifUlus + ":" + aktifDurum.name();
                    basarisizKomutlar.add(komutVeri);
                }
                
                komutCevapBekleniyor = false;
                beklemeSayaci = 0;
                aktifUlus = null;
                aktifDurum = null;
            } else {
                return;
            }
        }
        
        // An empty queue with the manual flag set shows the completion notice and plays a sound
        // once, then clears the flag.
        if (komutKuyrugu.isEmpty()) {
            if (isManuelTespit && client.field_1724 != null && !komutCevapBekleniyor) {
                client.field_1705.method_34004(class_2561.method_43470("§aTESPİT TAMAMLANDI"));
                client.field_1705.method_34002(class_2561.method_43470("§7Bütün uluslar tarandı."));
                client.field_1724.method_5783(class_3417.field_14627, 1.0f, 1.0f);
                isManuelTespit = false;
            }
            return;
        }
        
        // Without these client references the command cannot be sent, so the entry stays queued
        // for a later call.
        if (client.field_1724 == null || client.method_1562() == null) {
            return;
        }
        
        long simdikiZaman = System.currentTimeMillis();
        int beklemeSuresi = ayarYoneticisi.getAyarlar().getKomutBeklemeSuresi();
        long sonKomuttanGecenSure = simdikiZaman - sonKomutZamani;
        
        // getKomutBeklemeSuresi is compared with a millisecond difference, so it is a minimum gap
        // in milliseconds between commands.
        if (sonKomutZamani > 0 && sonKomuttanGecenSure < beklemeSuresi) {
            return;
        }
        // Queued commands also wait out combat and the pause after it.
        if (combatDurumuAktif || simdikiZaman - sonCombatZamani < COMBAT_BEKLEME_SURESI) {
            return;
        }
        
        String komutVeri = komutKuyrugu.poll();
        if (komutVeri == null) return;
        
        // parcalar[0] is the nation and parcalar[1] the state name that valueOf turns back into
        // DOST or DUSMAN.
        String[] parcalar = komutVeri.split(":");
        aktifUlus = parcalar[0];
        aktifDurum = DiplomatikDurum.valueOf(parcalar[1]);
        // Marks the wait before sending, so the response chat message is accepted by
        // sohbetMesajıIsle.
        komutCevapBekleniyor = true;
        beklemeSayaci = 0;
        
        // The command text carries no leading slash; the nation is appended exactly as configured.
        String komut = "n online " + aktifUlus;
        // The data collector, when present, is started before sending so it can see the response.
        if (TownyUtils.getInstance().getVeriToplayici() != null) {
            TownyUtils.getInstance().getVeriToplayici().toplamayiBaslat(komut);
        }
        client.field_1724.field_3944.method_45730(komut);
        // The send time starts the spacing delay for the next command.
        sonKomutZamani = System.currentTimeMillis();
    }
    
    /**
     * Manuel tespit başlat
     */
    public void manuelTespitBaslat(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        
        long simdikiZaman = System.currentTimeMillis();
        
        // Unlike the automatic path, a blocked manual request tells the user instead of staying
        // silent.
        if (combatDurumuAktif || simdikiZaman - sonCombatZamani < COMBAT_BEKLEME_SURESI) {
            client.field_1705.method_1758(class_2561.method_43470("§cCombat sırasında tespit yapılamaz!"), false);
            return;
        }
        
        // The in-flight command is dropped without being recorded as failed, since the rebuilt
        // queue includes every nation again.
        if (komutCevapBekleniyor) {
            komutCevapBekleniyor = false;
            beklemeSayaci = 0;
            aktifUlus = null;
            aktifDurum = null;
        }
        
        // Only the queue is reset; entries in basarisizKomutlar stay and are added on a later
        // automatic refill.
        komutKuyrugu.clear();
        
        for (String ulus : ayarYoneticisi.getAyarlar().getDostUluslar()) {
            komutKuyrugu.offer(ulus + ":DOST");
        }
        for (String ulus : ayarYoneticisi.getAyarlar().getDusmanUluslar()) {
            komutKuyrugu.offer(ulus + ":DUSMAN");
        }
        
        // The count shown to the user is the number of queue entries, so a nation listed as both
        // friend and enemy is counted twice.
        int toplamUlus = komutKuyrugu.size();
        if (toplamUlus == 0) {
            client.field_1705.method_1758(class_2561.method_43470("§cLütfen önce ulus ekleyin!"), false);
            return;
        }
        
        client.field_1705.method_34004(class_2561.method_43470("§6Manuel Tespit Başlatıldı"));
        client.field_1705.method_34002(class_2561.method_43470("§7" + toplamUlus + " ulus taranıyor..."));
        client.field_1724.method_5783(class_3417.field_15015.comp_349(), 1.0f, 1.0f);
        
        isManuelTespit = true;
        // The first send is attempted right away, but it can still be held back by the spacing
        // delay.
        sonrakiKomutuCalistir(client);
    }
    
    /**
     * Chat mesajını işle
     */
    public void sohbetMesajıIsle(String mesaj, class_310 client) {
        if (!komutCevapBekleniyor || aktifUlus == null) {
            return;
        }
        
        // Returns candidates ordered by descending score.
        Map<String, Integer> oyuncuPuanlari = kesinOyuncuTespiti(mesaj, client);
        long simdikiZaman = System.currentTimeMillis();
        
        for (Map.Entry<String, Integer> entry : oyuncuPuanlari.entrySet()) {
            String aday = entry.getKey();
            int puan = entry.getValue();
            
            // Frequency rises by one per response containing the name. The key keeps the name's
            // original case, unlike the status maps.
            oyuncuAdayFrekansi.merge(aday, 1, Integer::sum);
            int frekans = oyuncuAdayFrekansi.get(aday);
            
            // A score of 30 or more means the name was found in the world or the player list. A
            // second sighting also confirms the name: "Steve_42" seen only in chat scores 10 + 5 +
            // 5 = 20 and is held as pending, but its second appearance makes the frequency 2 and
            // confirms it.
            if (puan >= 30 || frekans >= ONAY_ESIGI) {
                // Durum kayıtları küçük harfli isimle tutulur
                String key = aday.toLowerCase(Locale.ENGLISH);
                // Önce mevcut durumu kontrol et
                DiplomatikDurum mevcutDurum = oyuncuDurumlar.get(key);
                
                // Eğer yeni durum DÜŞMAN ama mevcut durum DOST ise, DOST'u koru
                if (aktifDurum == DiplomatikDurum.DUSMAN && mevcutDurum == DiplomatikDurum.DOST) {
                    if (ayarYoneticisi.getAyarlar().isDebugModu()) {
                        TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] /n online: {} DOST korunuyor", aday);
                    }
                } else {
                    oyuncuDurumlar.put(key, aktifDurum);
                }
                
                // The timestamp is refreshed even when DOST is kept, so the friend entry does not
                // expire while it keeps appearing.
                oyuncuSonGorulenZaman.put(key, simdikiZaman);
                bekleyenOyuncular.remove(aday);
            } else {
                bekleyenOyuncular.put(aday, aktifDurum);
            }
        }
        
        // Any message clears the wait, whether or not it contained names, and its time starts the
        // spacing before the next command.
        komutCevapBekleniyor = false;
        aktifUlus = null;
        aktifDurum = null;
        beklemeSayaci = 0;
        sonKomutZamani = System.currentTimeMillis();
    }
    
    public boolean isKomutCevapBekleniyor() {
        return komutCevapBekleniyor;
    }
    
    /**
     * Kesin oyuncu tespiti - Mesajdan SADECE kesin oyuncu isimlerini çıkar
     */
    private Map<String, Integer> kesinOyuncuTespiti(String mesaj, class_310 client) {
        Map<String, Integer> adayPuanlari = new HashMap<>();
        
        String temizMesaj = mesaj;
        StringBuilder sb = new StringBuilder();
        // A "§" and the character after it are both dropped; a trailing "§" simply ends the text.
        boolean skipNext = false;
        for (int i = 0; i < temizMesaj.length(); i++) {
            char c = temizMesaj.charAt(i);
            if (skipNext) {
                skipNext = false;
            } else if (c == '§') {
                skipNext = true;
            } else {
                sb.append(c);
            }
        }
        temizMesaj = sb.toString();
        
        // Ranks and prefixes in brackets are blanked out, so their words cannot be taken as names.
        temizMesaj = parantezTemizle(temizMesaj, '[', ']');
        temizMesaj = parantezTemizle(temizMesaj, '(', ')');
        temizMesaj = parantezTemizle(temizMesaj, '{', '}');
        
        // Separators become spaces so that a name joined to punctuation, such as "Steve:", still
        // splits into its own token.
        temizMesaj = temizMesaj.replace("<", " ");
        temizMesaj = temizMesaj.replace(">", " ");
        temizMesaj = temizMesaj.replace(":", " ");
        temizMesaj = temizMesaj.replace(";", " ");
        temizMesaj = temizMesaj.replace("|", " ");
        temizMesaj = temizMesaj.replace("--", " ");
        temizMesaj = temizMesaj.replace("---", " ");
        temizMesaj = temizMesaj.replace("==", " ");
        temizMesaj = temizMesaj.replace("===", " ");
        
        String[] kelimeler = temizMesaj.split("[\\s,]+");
        
        for (String kelime : kelimeler) {
            kelime = kelime.trim();
            
            if (kelime.isEmpty()) continue;
            // A token must look like a username and must not be a known header word before it is
            // scored.
            if (!MINECRAFT_USERNAME_PATTERN.matcher(kelime).matches()) continue;
            if (KESINLIKLE_OYUNCU_DEGIL.matcher(kelime).matches()) continue;
            
            int puan = 0;
            // Points: present in the world 50, in the player list 30, seen in an earlier response
            // 20, contains a digit 10, underscore 5, mixed case 5, length 6–12 characters 5.
            if (isWorldPlayerEntity(kelime, client)) puan += 50;
            if (isInNetworkHandler(kelime, client)) puan += 30;
            if (oyuncuAdayFrekansi.containsKey(kelime)) puan += 20;
            if (kelime.matches(".*\\d+.*")) puan += 10;
            if (kelime.contains("_")) puan += 5;
            if (kelime.matches(".*[a-z].*") && kelime.matches(".*[A-Z].*")) puan += 5;
            if (kelime.length() >= 6 && kelime.length() <= 12) puan += 5;
            
            // Names scoring below 10 are dropped; for example, a lower-case "alex" that is not
            // present scores 0.
            if (puan >= 10) {
                adayPuanlari.put(kelime, puan);
            }
        }
        
        // The LinkedHashMap keeps the sorted order for the caller. Ties keep whatever order the
        // HashMap produced.
        Map<String, Integer> siraliAdaylar = new LinkedHashMap<>();
        adayPuanlari.entrySet().stream()
            .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
            .forEach(entry -> siraliAdaylar.put(entry.getKey(), entry.getValue()));
        
        return siraliAdaylar;
    }
    
    /**
     * Replaces each bracket and everything inside it with spaces, tracking nesting depth, so
     * "a[b[c]d]e" keeps only "a" and "e" and the string length is unchanged.
     */
    private String parantezTemizle(String metin, char acilis, char kapanis) {
        StringBuilder sonuc = new StringBuilder();
        int seviye = 0;
        
        for (int i = 0; i < metin.length(); i++) {
            char c = metin.charAt(i);
            if (c == acilis) {
                seviye++;
                sonuc.append(' ');
            } else if (c == kapanis) {
                // An unmatched closing bracket does not push the depth below zero, so the text
                // after it is kept.
                if (seviye > 0) seviye--;
                sonuc.append(' ');
            } else if (seviye == 0) {
                sonuc.append(c);
            } else {
                sonuc.append(' ');
            }
        }
        
        return sonuc.toString();
    }
    
    /**
     * Compares the name case-insensitively against each player name from the client's field_1687
     * collection; it returns false when that is null.
     */
    private boolean isWorldPlayerEntity(String isim, class_310 client) {
        if (client.field_1687 == null) return false;
        
        for (class_742 player : client.field_1687.method_18456()) {
            if (player.method_5477().getString().equalsIgnoreCase(isim)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Case-insensitive search of the profile names from method_2880; it returns false without a
     * handler.
     */
    private boolean isInNetworkHandler(String isim, class_310 client) {
        if (client.method_1562() == null) return false;
        
        Collection<class_640> oyuncuListesi = 
            client.method_1562().method_2880();
        
        for (class_640 entry : oyuncuListesi) {
            if (entry.method_2966().getName().equalsIgnoreCase(isim)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Keeps the command path moving between updates: it runs whenever there are queued entries, a
     * pending manual notice or an outstanding response whose timeout must advance.
     */
    public void kuyrukIsle(class_310 client) {
        if (!komutKuyrugu.isEmpty() || isManuelTespit || komutCevapBekleniyor) {
            sonrakiKomutuCalistir(client);
        }
    }
    
    /**
     * Combat mesajlarını kontrol et.
     */
    public void combatMesajiKontrol(String mesaj) {
        String kucukMesaj = mesaj.toLowerCase(Locale.ENGLISH);
        
        boolean combatBasladi = false;
        
        if (kucukMesaj.contains("you are in combat") ||
            kucukMesaj.contains("you are now in combat") ||
            kucukMesaj.contains("combat mode enabled") ||
            kucukMesaj.contains("combat başladı") ||
            kucukMesaj.contains("savaş başladı") ||
            kucukMesaj.contains("savaşa girdiniz") ||
            kucukMesaj.contains("combat'a girdiniz") ||
            kucukMesaj.contains("saldırıya uğradın") ||
            kucukMesaj.contains("tarafından saldırıya uğradın") ||
            kucukMesaj.contains("savaş sırasında")) {
            combatBasladi = true;
        }
        
        // A refusal to use something that mentions combat is also counted as a combat start.
        if ((kucukMesaj.contains("can't use") || kucukMesaj.contains("cannot use")) &&
            (kucukMesaj.contains("combat") || kucukMesaj.contains("savaş"))) {
            combatBasladi = true;
        }
        
        if (kucukMesaj.contains("disabled during") && kucukMesaj.contains("combat")) {
            combatBasladi = true;
        }
        
        // Each start message restarts both the 20 s cooldown and the 30 s automatic shut-off.
        if (combatBasladi) {
            combatDurumuAktif = true;
            sonCombatZamani = System.currentTimeMillis();
            OyuncuUlusCozumleyici.setCombatAktif(true);
        }
        
        // The end check runs after the start check, so a message matching both ends combat but
        // keeps the new timestamp, and the cooldown still applies.
        if (kucukMesaj.contains("combat ended") ||
            kucukMesaj.contains("combat bitti") ||
            kucukMesaj.contains("combat mode disabled") ||
            kucukMesaj.contains("no longer in combat") ||
            kucukMesaj.contains("savaş halinde değilsin") ||
            kucukMesaj.contains("artık savaşta değilsin") ||
            kucukMesaj.contains("artık güvendesin")) {
            combatDurumuAktif = false;
            OyuncuUlusCozumleyici.setCombatAktif(false);
        }
    }
    
    /**
     * Turning combat off keeps sonCombatZamani, so commands stay blocked until 20 s after the last
     * start.
     */
    public void setCombatDurumu(boolean aktif) {
        combatDurumuAktif = aktif;
        if (aktif) {
            sonCombatZamani = System.currentTimeMillis();
        }
        OyuncuUlusCozumleyici.setCombatAktif(aktif);
    }
    
    /**
     * Removes players not refreshed within 10 minutes from the time, status and frequency maps in
     * a single pass.
     */
    private void temizleEskiOyuncular() {
        long simdikiZaman = System.currentTimeMillis();
        oyuncuSonGorulenZaman.entrySet().removeIf(entry -> {
            long fark = simdikiZaman - entry.getValue();
            if (fark > OYUNCU_GECERLILIK_SURESI) {
                oyuncuDurumlar.remove(entry.getKey());
                oyuncuAdayFrekansi.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }
    
    /**
     * Unknown and null names are NOTR; the lookup is lower-cased like every key that is stored.
     */
    public DiplomatikDurum oyuncuDurumunuAl(String oyuncuIsmi) {
        if (oyuncuIsmi == null) {
            return DiplomatikDurum.NOTR;
        }
        return oyuncuDurumlar.getOrDefault(
            oyuncuIsmi.toLowerCase(Locale.ENGLISH), 
            DiplomatikDurum.NOTR
        );
    }
    
    /**
     * Tüm cache'i temizle
     */
    public void durumlarıTemizle() {
        // The size is taken before clearing so the debug log can report it.
        int temizlenenSayisi = oyuncuDurumlar.size();
        oyuncuDurumlar.clear();
        oyuncuSonGorulenZaman.clear();
        oyuncuAdayFrekansi.clear();
        bekleyenOyuncular.clear();
        
        isManuelTespit = false;
        komutKuyrugu.clear();
        komutCevapBekleniyor = false;
        aktifUlus = null;
        aktifDurum = null;
        beklemeSayaci = 0;
        basarisizKomutlar.clear();
        combatDurumuAktif = false;
        // Resetting the combat time to 0 means the cooldown no longer blocks the next command.
        sonCombatZamani = 0;
        sonKomutZamani = 0;
        
        // With the remembered lists emptied, the next update sees any non-empty config as a change
        // and clears the caches again.
        sonDostListesi.clear();
        sonDusmanListesi.clear();
        
        if (ayarYoneticisi.getAyarlar().isDebugModu()) {
            TownyUtils.LOGGER.info("[DİPLOMASİ-DEBUG] Cache tamamen temizlendi. ({} kayıt silindi)", temizlenenSayisi);
        }
    }
    
    public Map<String, DiplomatikDurum> tumDurumlariAl() {
        // Returns a copy, so callers cannot alter the live map.
        return new HashMap<>(oyuncuDurumlar);
    }
    
    /**
     * Pending candidates are those still under the confirmation threshold that also have an entry
     * in bekleyenOyuncular, each with its current sighting count.
     */
    public Map<String, Integer> getBekleyenAdaylar() {
        Map<String, Integer> bekleyenler = new HashMap<>();
        for (Map.Entry<String, Integer> entry : oyuncuAdayFrekansi.entrySet()) {
            if (entry.getValue() < ONAY_ESIGI && bekleyenOyuncular.containsKey(entry.getKey())) {
                bekleyenler.put(entry.getKey(), entry.getValue());
            }
        }
        return bekleyenler;
    }
    
    public boolean isCombatDurumuAktif() {
        return combatDurumuAktif;
    }
    
    public int getKayitliOyuncuSayisi() {
        return oyuncuDurumlar.size();
    }
    
    /**
     * DİPLOMATİK DURUM ENUM'U
     */
    public enum DiplomatikDurum {
        DUSMAN("Dusman"),
        DOST("Dost"),
        NOTR("Notr");
        
        private final String goruntuIsim;
        
        DiplomatikDurum(String goruntuIsim) {
            this.goruntuIsim = goruntuIsim;
        }
        
        public String getGoruntuIsim() {
            return goruntuIsim;
        }
    }
    
    // Nametag taraması için tick sayacı
    private int taramaSayaci = 0;
    /**
     * The hologram scan runs on every 20th call to tick.
     */
    private static final int TARAMA_PERIYODU = 20;
    
    /**
     * Nametag/hologram tabanlı tespit için tick metodu
     */
    public void tick(class_310 client) {
        if (!ayarYoneticisi.getAyarlar().isModAktif()) {
            return;
        }
        
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        
        AyarYoneticisi.Ayarlar.TespitYontemi yontem = ayarYoneticisi.getAyarlar().getTespitYontemi();
        
        // COMMAND relies only on uluslarıGuncelle; any other method value scans holograms.
        if (yontem == AyarYoneticisi.Ayarlar.TespitYontemi.COMMAND) {
            return;
        }
        
        taramaSayaci++;
        if (taramaSayaci < TARAMA_PERIYODU) {
            return;
        }
        taramaSayaci = 0;
        
        // Hologram ve oyuncu eşleşmeleri
        Map<String, String> oyuncuUlusMap = new HashMap<>(); 
        
        // Only entities of type class_8113.class_8123 are examined, and hologramdanUlusBul keeps
        // only those whose text matches a configured nation.
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof class_8113.class_8123 textDisplay)) continue;
            
            String ulus = hologramdanUlusBul(textDisplay);
            if (ulus == null) continue;
            
            class_742 enYakinOyuncu = null;
            double enYakinMesafeKare = Double.MAX_VALUE;
            
            for (class_742 player : client.field_1687.method_18456()) {
                double yFark = entity.method_23318() - player.method_23318();
                // Only players whose y is 0.5 to 5.0 below the hologram are considered, so a
                // hologram below or far above a player is ignored.
                if (yFark < 0.5 || yFark > 5.0) continue;
                
                double dx = entity.method_23317() - player.method_23317();
                double dz = entity.method_23321() - player.method_23321();
                // Squared horizontal distance is used, so no square root is needed for the
                // comparison.
                double mesafeKare = dx * dx + dz * dz;
                
                if (mesafeKare < enYakinMesafeKare) {
                    enYakinMesafeKare = mesafeKare;
                    enYakinOyuncu = player;
                }
            }
            
            // A limit of 4.0 on the squared distance means within 2 blocks horizontally; for
            // example, dx 1.5 and dz 1.2 give 2.25 + 1.44 = 3.69, which is accepted.
            if (enYakinOyuncu != null && enYakinMesafeKare <= 4.0) {
                String oyuncuIsmi = enYakinOyuncu.method_7334().getName();
                // When several holograms fall near one player, the first one found in entity order
                // is kept.
                if (!oyuncuUlusMap.containsKey(oyuncuIsmi)) {
                    oyuncuUlusMap.put(oyuncuIsmi, ulus);
                }
            }
        }
        
        for (Map.Entry<String, String> entry : oyuncuUlusMap.entrySet()) {
            String oyuncuIsmi = entry.getKey();
            String ulus = entry.getValue();
            
            // Known players get a fresh timestamp before they are re-evaluated, which keeps a
            // visible player from expiring.
            if (oyuncuDurumlar.containsKey(oyuncuIsmi.toLowerCase(Locale.ENGLISH))) {
                oyuncuSonGorulenZaman.put(oyuncuIsmi.toLowerCase(Locale.ENGLISH), System.currentTimeMillis());
            }
            
            nametagdanTespit(oyuncuIsmi, ulus);
        }
    }
    
    /**
     * TextDisplay hologramından metin çıkarır.
     */
    private String hologramIceriginiAl(class_8113.class_8123 textDisplay) {
        // Reads the text from the entity's tracked data using the accessor's key and removes
        // formatting codes; it returns null when the text is null or an exception is thrown.
        try {
            class_2940<class_2561> textKey = TextDisplayEntityAccessor.getTEXT();
            class_2561 text = textDisplay.method_5841().method_12789(textKey);
            if (text == null) return null;
            return text.getString().replaceAll("§.", "").trim();
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * TextDisplay hologramını ayrıştıran özel metod
     */
    private String hologramdanUlusBul(class_8113.class_8123 textDisplay) {
        // Acts as a filter: it returns the raw hologram text only when it matches an enemy, the
        // auto-setup nation or a friend, using the same rules as nametagdanTespit, and null
        // otherwise. The order of the checks does not change the returned value.
        try {
            class_2940<class_2561> textKey = TextDisplayEntityAccessor.getTEXT();
            class_2561 text = textDisplay.method_5841().method_12789(textKey);
            if (text == null) return null;
            
            String rawText = text.getString().replaceAll("§.", "").trim();
            if (rawText.isEmpty()) return null;
            
            String normalizedText = normalizeUlus(rawText);
            
            // Virgül/slash/pipe ile ayrılmış ulus listelerini ayır
            String[] parcalar = rawText.split("[|,/\\\\]");
            Set<String> normalizedParcalar = new HashSet<>();
            for (String parca : parcalar) {
                String np = normalizeUlus(parca.trim());
                if (!np.isEmpty()) normalizedParcalar.add(np);
            }
            
            // 1. Düşman uluslarıyla eşleşme
            for (String dusman : ayarYoneticisi.getAyarlar().getDusmanUluslar()) {
                if (dusman.isEmpty()) continue;
                String normalizedDusman = normalizeUlus(dusman);
                if (normalizedParcalar.contains(normalizedDusman) || 
                    normalizedText.equals(normalizedDusman) ||
                    normalizedText.startsWith(normalizedDusman + "_") ||
                    normalizedText.endsWith("_" + normalizedDusman) ||
                    normalizedText.contains("_" + normalizedDusman + "_") ||
                    (normalizedDusman.length() >= 4 && normalizedText.contains(normalizedDusman))) {
                    // The raw text, not the matched name, is returned, so nametagdanTespit repeats
                    // the matching and decides the status itself.
                    return rawText;
                }
            }
            
            // 2. Otomatik kurulum ulusu düşman varsayılır
            String kurulumUlusu = ayarYoneticisi.getAyarlar().getOtomatikKurulumUlus();
            if (kurulumUlusu != null && !kurulumUlusu.isEmpty()) {
                String normalizedKurulumUlusu = normalizeUlus(kurulumUlusu);
                if (normalizedParcalar.contains(normalizedKurulumUlusu) || normalizedText.equals(normalizedKurulumUlusu) ||
                    normalizedText.startsWith(normalizedKurulumUlusu + "_") ||
                    normalizedText.endsWith("_" + normalizedKurulumUlusu) ||
                    (normalizedKurulumUlusu.length() >= 4 && normalizedText.contains(normalizedKurulumUlusu))) {
                    return rawText;
                }
            }
            
            // 3. Dost uluslarıyla eşleşme
            for (String dost : ayarYoneticisi.getAyarlar().getDostUluslar()) {
                if (dost.isEmpty()) continue;
                String normalizedDost = normalizeUlus(dost);
                if (normalizedParcalar.contains(normalizedDost) || 
                    normalizedText.equals(normalizedDost) ||
                    normalizedText.startsWith(normalizedDost + "_") ||
                    normalizedText.endsWith("_" + normalizedDost) ||
                    normalizedText.contains("_" + normalizedDost + "_") ||
                    (normalizedDost.length() >= 4 && normalizedText.contains(normalizedDost))) {
                    return rawText;
                }
            }
            
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
