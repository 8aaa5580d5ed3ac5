package com.dormevo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public class OtomatikKurulum {
    private static OtomatikKurulum instance;

    public enum Durum {
        IDLE,
        BEKLIYOR_ALLY,
        BEKLIYOR_ENEMY,
        BEKLIYOR_ENEMY_ALLY_CHECK,
        BEKLIYOR_SELF
    }

    private Durum durum = Durum.IDLE;
    private int tickSayaci = 0;
    /**
     * 160 ticks is 8 seconds at the standard 20 ticks per second.
     */
    private static final int BEKLEME_SURESI_TICK = 160;

    // Müttefik listesi ayrıca sorgulanacak düşman ulusların kuyruğu.
    private Queue<String> dusmanKontrolKuyrugu = new LinkedList<>();

    // Regex: Müttefikler [3]: Ulus1, Ulus2
    private static final Pattern ALLY_LIST_PATTERN = Pattern.compile("(?i).*(Müttefikler|Allies).*?\\[\\d+\\]: (.*)");
    private static final Pattern ENEMY_LIST_PATTERN = Pattern.compile("(?i).*(Düşmanlar|Enemies).*?\\[\\d+\\]: (.*)");

    // Regex: .oOo._____.[ Varyant T3cb Müttefikler ].______.oOo.
    private static final Pattern LIST_HEADER_PATTERN = Pattern.compile("\\.oOo\\._+\\.\\[\\s*(.*?)\\s+(Müttefikler|Düşmanlar|Allies|Enemies)\\s*\\]\\._+\\.oOo\\."); // Header for ALLY/ENEMY lists ("X Ulus Müttefikleri")
    private static final Pattern N_HEADER_PATTERN    = Pattern.compile("\\.oOo\\._+\\.\\[\\s*(.*?)\\s*\\]\\._+\\.oOo\\."); // Header for nation info ("[ RealName ]")

    private String bulunanUlusIsmi = null;

    public OtomatikKurulum() {
        // The static instance is the most recently constructed object.
        instance = this;
    }

    public static OtomatikKurulum getInstance() {
        return instance;
    }

    public void baslat() {
        // Only one run at a time. A second start is refused while any phase is active.
        if (this.durum != Durum.IDLE) {
            mesajGonder(class_2561.method_43471("townyutils.chat.setup_already_running"));
            return;
        }

        mesajGonder(class_2561.method_43471("townyutils.chat.setup_starting"));
        mesajGonder(class_2561.method_43471("townyutils.chat.wait_commands"));

        // Önceki taramadan kalan veriyi temizle
        this.bulunanUlusIsmi = null;
        // Titles and the queue are cleared per run so names from an earlier run don't leak into
        // this one.
        this.discoveredTitles.clear();
        this.dusmanKontrolKuyrugu.clear();

        // The state is set even when no player is present. The timeout in sonrakiAdim then ends
        // the run.
        this.durum = Durum.BEKLIYOR_ALLY;
        this.tickSayaci = 0;

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            String hedef = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().getOtomatikKurulumUlus();

            if (hedef != null && !hedef.isEmpty()) {
                mesajGonder(class_2561.method_43471("townyutils.chat.target_nation").method_27693(": §f" + hedef));
                // Every step passes the same string to toplamayiBaslat and to method_45730.
                if (TownyUtils.getInstance().getVeriToplayici() != null)
                    TownyUtils.getInstance().getVeriToplayici().toplamayiBaslat("n allylist " + hedef);
                client.field_1724.field_3944.method_45730("n allylist " + hedef);
            } else {
                mesajGonder(class_2561.method_43471("townyutils.chat.target_self"));
                if (TownyUtils.getInstance().getVeriToplayici() != null)
                    TownyUtils.getInstance().getVeriToplayici().toplamayiBaslat("n allylist"); // self
                client.field_1724.field_3944.method_45730("n allylist");
            }
        }
    }

    private int joinDelayTicks = 0;
    private boolean joinDelayActive = false;

    public void tick() {
        // The join delay counts down even while no setup is running.
        if (joinDelayActive) {
            joinDelayTicks--;
            if (joinDelayTicks <= 0) {
                joinDelayActive = false;
                mesajGonderTitle();
            }
        }
        if (this.durum == Durum.IDLE) return;

        this.tickSayaci++;

        // Phases advance only on timeout. A matched chat line never advances them directly.
        if (this.tickSayaci >= BEKLEME_SURESI_TICK) {
            sonrakiAdim();
        }
    }

    private void sonrakiAdim() {
        class_310 client = class_310.method_1551();
        // Without a player nothing more can be sent, so a run started with no player ends here as
        // failed on its first timeout.
        if (client.field_1724 == null) {
            kurulumuBitir(false);
            return;
        }

        // Resetting before the switch gives the next phase a full 160 ticks.
        this.tickSayaci = 0; // Sayacı sıfırla

        switch (this.durum) {
            case BEKLIYOR_ALLY:
                // Müttefikler bitti. Şimdi Düşmanlar geliyor.
                this.durum = Durum.BEKLIYOR_ENEMY;
                String hedef = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().getOtomatikKurulumUlus();
                if (hedef != null && !hedef.isEmpty()) {
                    if (TownyUtils.getInstance().getVeriToplayici() != null)
                        TownyUtils.getInstance().getVeriToplayici().toplamayiBaslat("n enemylist " + hedef);
                    client.field_1724.field_3944.method_45730("n enemylist " + hedef);
                } else {
                    if (TownyUtils.getInstance().getVeriToplayici() != null)
                        TownyUtils.getInstance().getVeriToplayici().toplamayiBaslat("n enemylist"); // self
                    client.field_1724.field_3944.method_45730("n enemylist");
                }
                break;

            case BEKLIYOR_ENEMY:
                // Düşmanlar bitti. Kuyruktaki düşmanların müttefiklerini sırayla sorgula,
                // kuyruk boşsa kendi ulusunu çek.
                if (!dusmanKontrolKuyrugu.isEmpty()) {
                     this.durum = Durum.BEKLIYOR_ENEMY_ALLY_CHECK;
                     // Each queued enemy gets its own full wait cycle. Three enemies add 3 × 160
                     // ticks before the self lookup.
                     String sonrakiDusman = dusmanKontrolKuyrugu.poll();
                     if (TownyUtils.getInstance().getVeriToplayici() != null)
                         TownyUtils.getInstance().getVeriToplayici().toplamayiBaslat("n allylist " + sonrakiDusman);
                     client.field_1724.field_3944.method_45730("n allylist " + sonrakiDusman);
                } else {
                     this.durum = Durum.BEKLIYOR_SELF;
                     client.field_1724.field_3944.method_45730("n");
                }
                break;

            case BEKLIYOR_ENEMY_ALLY_CHECK:
                if (!dusmanKontrolKuyrugu.isEmpty()) {
                     String sonrakiDusman = dusmanKontrolKuyrugu.poll();
                     if (TownyUtils.getInstance().getVeriToplayici() != null)
                         TownyUtils.getInstance().getVeriToplayici().toplamayiBaslat("n allylist " + sonrakiDusman);
                     client.field_1724.field_3944.method_45730("n allylist " + sonrakiDusman);
                } else {
                     this.durum = Durum.BEKLIYOR_SELF;
                     client.field_1724.field_3944.method_45730("n");
                }
                break;

            // Reached only when no header arrived within the wait. The own nation is not added
            // here, only the configured target, and the run still counts as successful.
            case BEKLIYOR_SELF:
                // Kendi ulus yanıtı gelmedi; hedef ulusu dost ekleyip kurulumu bitir
                String hedefUlus = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().getOtomatikKurulumUlus();
                if (hedefUlus != null && !hedefUlus.isEmpty()) {
                    AyarYoneticisi.Ayarlar ayarlar = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar();
                    ayarlar.dostEkle(hedefUlus);
                }

                kurulumuBitir(true);
                break;
        }
    }

    /**
     * Settings are saved only on success. On failure, entries added so far stay in memory only.
     */
    private void kurulumuBitir(boolean basarili) {
        this.durum = Durum.IDLE;
        this.dusmanKontrolKuyrugu.clear();

        if (basarili) {
            mesajGonder(class_2561.method_43471("townyutils.chat.setup_complete"));
            // Kaydet
            if (TownyUtils.getInstance() != null && TownyUtils.getInstance().getAyarYoneticisi() != null)
                TownyUtils.getInstance().getAyarYoneticisi().kaydet();
        } else {
            mesajGonder(class_2561.method_43471("townyutils.chat.setup_failed"));
        }
    }

    public boolean onChat(String message) {
        // Returns true only for lines this setup matched. Everything else is passed on.
        if (this.durum == Durum.IDLE) return false;

        // Mesajdaki renk kodlarını temizle (§a, §r vb.)
        String temizMesaj = message.replaceAll("§.", "");

        // --- HEADER TESPİTİ (BEKLIYOR_ALLY Safhasında) ---
        // "X Ulus Müttefikleri" başlığından ulus ismini alıyoruz. With a target set, the list is
        // the target's, so its header does not name the own nation.
        if (this.durum == Durum.BEKLIYOR_ALLY) {
            Matcher headerMatch = LIST_HEADER_PATTERN.matcher(temizMesaj);
            String hedefUlus = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().getOtomatikKurulumUlus();
            if ((hedefUlus == null || hedefUlus.isEmpty()) && headerMatch.find()) {
                this.bulunanUlusIsmi = headerMatch.group(1).trim();
            }
        }

        if (this.durum == Durum.BEKLIYOR_ALLY) {
             Matcher m = ALLY_LIST_PATTERN.matcher(temizMesaj);
             if (m.find()) {
                 String listeStr = m.group(2);
                 // Listeleri işle: Dost
                 parseVeEkle(listeStr, true);
                 // Liste geldi; kalan bekleme süresini kısalt
                 if (this.tickSayaci < 120) this.tickSayaci = 120;
                 return true; // Mesajı engelle
             }
        } else if (this.durum == Durum.BEKLIYOR_ENEMY) {
             Matcher m = ENEMY_LIST_PATTERN.matcher(temizMesaj);
             if (m.find()) {
                 String listeStr = m.group(2);
                 // Listeleri işle: Düşman
                 parseVeEkle(listeStr, false);
                 if (this.tickSayaci < 120) this.tickSayaci = 120;
                 return true;
             }
        } else if (this.durum == Durum.BEKLIYOR_ENEMY_ALLY_CHECK) {
             // Düşmanın müttefikleri.
             Matcher m = ALLY_LIST_PATTERN.matcher(temizMesaj);
             if (m.find()) {
                 String listeStr = m.group(2);
                 // Düşman müttefiklerini "Düşman"mış gibi davran ki daha güvenli olsun (ASLA DOST YAPMA)
                 parseVeEkle(listeStr, false);
                 if (this.tickSayaci < 120) this.tickSayaci = 120;
                 return true;
             }
        } else if (this.durum == Durum.BEKLIYOR_SELF) {
             // .oOo._.[ Ulus Adı ]._.oOo.
             Matcher m = N_HEADER_PATTERN.matcher(temizMesaj);
             if (m.find()) {
                 String rawName = m.group(1).trim();
                 // Başlıktaki ismi müttefik listesi başlığından gelen isimle kıyaslayıp ünvanları bul
                 if (this.bulunanUlusIsmi != null) {
                     discoverTitles(rawName, this.bulunanUlusIsmi);
                 }

                 // Liste başlığından isim yoksa başlıktaki ismi temizle (fallback)
                 String finalName = (this.bulunanUlusIsmi != null) ? this.bulunanUlusIsmi : cleanNationName(rawName);

                 // Kendi ulusunu dost ekle
                 AyarYoneticisi.Ayarlar ayarlar = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar();

                 // The own nation and the target are both added as friends. A missing target adds
                 // only the own nation.
                 ayarlar.dostEkle(finalName);

                 // Hedef ulusu da dost ekle
                 String hedef = ayarlar.getOtomatikKurulumUlus();
                 if (hedef != null && !hedef.isEmpty()) {
                     ayarlar.dostEkle(hedef);
                 }

                 kurulumuBitir(true);
                 return true; // Mesajı engelle
             }
        }

        return false;
    }

    private void parseVeEkle(String listeStr, boolean dostMu) {
        // "Yok" and "None" mark an empty list. Empty pieces from stray commas are skipped below.
        if (listeStr == null || listeStr.isEmpty() || listeStr.equalsIgnoreCase("Yok") || listeStr.equalsIgnoreCase("None")) return;

        String[] parcalar = listeStr.split(",");
        AyarYoneticisi.Ayarlar ayarlar = TownyUtils.getInstance().getAyarYoneticisi().getAyarlar();

        for (String parca : parcalar) {
            String ulusAdi = parca.trim();
            if (!ulusAdi.isEmpty()) {
                // İsim temizliği (Varyant vb. olabilir)
                ulusAdi = cleanNationName(ulusAdi);

                if (dostMu) {
                    ayarlar.dostEkle(ulusAdi);
                } else {
                    ayarlar.dusmanEkle(ulusAdi);

                    // Eğer şu an Düşman listesi çekiyorsak, bunların da müttefiklerini kontrol etmeliyiz.
                    // Çünkü bu ulusun müttefikleri bizim için potansiyel risk.
                    if (this.durum == Durum.BEKLIYOR_ENEMY) {
                        dusmanKontrolKuyrugu.offer(ulusAdi);
                    }
                }
            }
        }
    }

    // 1. Sık Kullanılan Kelimeler (Stop Words) ve Başlık Adayları
    // Bunlar genellikle Ulus isminin parçası DEĞİLDİR.
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
        "the", "empire", "kingdom", "republic", "federation", "union", "dominion", "realm",
        "city", "town", "village", "nation", "country", "land", "state", "principality",
        "duchy", "caliphate", "sultanate", "imparatorluğu", "krallığı", "cumhuriyeti",
        "federasyonu", "birliği", "krallık", "imparatorluk", "ülke", "devlet", "fedarasyon",
        "federasyon", "topluluk", "cemiyet", "birlik", "otağ", "kabile", "aşiret", "beyliği",
        "of", "ulus", "metropol", "buyuk", "küçük", "yüce", "tek", "resmi", "official",
        "grand", "great", "sacred", "kutsal", "yeni", "new", "eski", "old", "united",
        "birleşik", "bagimsiz", "bağımsız", "dominyon", "bolge", "bölge", "eyalet", "sancak",
        "vilayet", "kıtası", "kita"
    ));

    // 2. Tespit Edilmiş Ünvan/Lakap Listesi (Chat header taramasından)
    private final Set<String> discoveredTitles = new HashSet<>();

    /**
     * Ulus ismini parantez içeriğinden, ünvan ve ek kelimelerden temizler.
     */
    private String cleanNationName(String raw) {
        String clean = raw.trim();

        // İlk parantezden sonrasını at: "Ulus Adı (2) Üye (1)" -> "Ulus Adı"
        if (clean.contains("(")) {
            // "Red Empire (3)" becomes "Red Empire", and the word filter then leaves "Red".
            clean = clean.substring(0, clean.indexOf("(")).trim();
        }

        // Kelime bazlı süzgeç: "The Red Empire" -> "Red"
        String[] words = clean.split("\\s+");
        StringBuilder sb = new StringBuilder();

        for (String word : words) {
            // Kelimedeki noktalamayı temizle
            String coreWord = word.replaceAll("[^a-zA-Z0-9çğıöşüÇĞİÖŞÜ]", "");

            // Eğer Stop Word DEĞİLSE -> Ulus Adıdır (örn: Ottoman)
            if (!STOP_WORDS.contains(coreWord.toLowerCase()) &&
                !discoveredTitles.contains(word)) { // Daha önce oyun içi taramada yakaladıklarımızı da at

                sb.append(word).append(" ");
            }
        }

        String result = sb.toString().trim();
        // Eğer tüm kelimeler (The Empire of Mars) süzgeçte tutulduysa, en azından boşaltma
        if (result.isEmpty()) return clean;

        return result;
    }

    // Header Taramasından Lakap/Ünvan Yakalama (örn: "T3cb Varyant" içindeki "T3cb")
    private void discoverTitles(String rawName, String coreName) {
        // When both names are equal there is nothing extra to learn.
        if (rawName == null || coreName == null || rawName.equalsIgnoreCase(coreName)) return;

        String[] words = rawName.split("\\s+");
        for (String word : words) {
            String cleanWord = word.replaceAll("[^a-zA-Z0-9çğıöşüÇĞİÖŞÜ]", "");
            // Eğer bu kelime coreName içinde geçmiyorsa lakap olabilir
            if (!cleanWord.isEmpty() && !coreName.toLowerCase().contains(cleanWord.toLowerCase())) {
                discoveredTitles.add(cleanWord);
            }
        }
    }

    private void mesajGonder(String mesaj) {
        mesajGonder(class_2561.method_43470(mesaj));
    }

    private void mesajGonder(class_2561 mesaj) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("§6[TownyUtils] ").method_10852(mesaj), false);
        }
    }

    public void baslangicMesajiGoster() {
        // Bu sürede oyuncunun oyunu oturtması bekleniyor.
        this.joinDelayTicks = 100; // 5 saniye
        this.joinDelayActive = true;
    }

    private void mesajGonderTitle() {
        mesajGonder("§aMod aktif! §7Menüyü açmak için §eInsert §7tuşuna basın.");
    }

    public Durum getDurum() {
        return this.durum;
    }
}
