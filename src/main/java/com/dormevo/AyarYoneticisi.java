package com.dormevo;

import com.dormevo.util.KusatmaScoreboardOkuyucu;
import com.dormevo.util.OyuncuUlusCozumleyici;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Ayar yöneticisi. Global ayarlar (tutorial, hitbox renkleri, veri sunucusu) tek dosyada, sunucuya
 * özel ayarlar ise sunucu adresi -> Ayarlar haritası olarak ikinci dosyada tutulur.
 */
public class AyarYoneticisi {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type SUNUCU_HARITASI_TIPI = new TypeToken<LinkedHashMap<String, Ayarlar>>(){}.getType();

    private final Path globalDosya;
    private final Path sunucuDosyasi;

    private GlobalAyarlar globalAyarlar = new GlobalAyarlar();
    /**
     * Address -> settings. The current server's entry is the same object as 'ayarlar', so a change
     * made through either reference is saved by kaydet.
     */
    private Map<String, Ayarlar> sunucular = new LinkedHashMap<>();

    // Volatile because the shutdown hook calls kaydet from another thread.
    private volatile Ayarlar ayarlar = new Ayarlar();
    /**
     * Address whose settings are in 'ayarlar'; null until configKontrolEt first sees a server.
     */
    private volatile String mevcutSunucu = null;

    public AyarYoneticisi() {
        Path configDir = FabricLoader.getInstance().getConfigDir();
        this.globalDosya = configDir.resolve("townyutils_global.json");
        this.sunucuDosyasi = configDir.resolve("townyutils_sunucular.json");
    }

    // ========== YÜKLEME / KAYDETME ==========

    /**
     * Reads both files. A missing file keeps the defaults; an unreadable one is logged and also
     * falls back to the defaults.
     */
    public synchronized void yukle() {
        GlobalAyarlar yeniGlobal = dosyadanOku(globalDosya, GlobalAyarlar.class, "Global ayarlar");
        globalAyarlar = yeniGlobal != null ? yeniGlobal : new GlobalAyarlar();

        Map<String, Ayarlar> yeniSunucular = dosyadanOku(sunucuDosyasi, SUNUCU_HARITASI_TIPI, "Sunucu ayarları");
        sunucular = yeniSunucular != null ? yeniSunucular : new LinkedHashMap<>();

        TownyUtils.LOGGER.info("Ayarlar yüklendi ({} sunucu).", sunucular.size());
    }

    /**
     * The file's content as that type, or null if the file is missing, empty or unreadable.
     */
    private <T> T dosyadanOku(Path dosya, Type tip, String ad) {
        if (!Files.exists(dosya)) return null;
        try {
            return GSON.fromJson(Files.readString(dosya, StandardCharsets.UTF_8), tip);
        } catch (Exception e) {
            TownyUtils.LOGGER.error("{} yüklenirken hata oluştu, varsayılanlar kullanılıyor.", ad, e);
            return null;
        }
    }

    /**
     * Writes the server map, with the current server's live settings in it.
     */
    public synchronized void kaydet() {
        if (mevcutSunucu != null) {
            sunucular.put(mevcutSunucu, ayarlar);
        }
        dosyayaYaz(sunucuDosyasi, sunucular);
    }

    public synchronized void kaydetGlobal() {
        dosyayaYaz(globalDosya, globalAyarlar);
    }

    private void dosyayaYaz(Path dosya, Object veri) {
        try {
            Files.createDirectories(dosya.getParent());
            Files.writeString(dosya, GSON.toJson(veri), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TownyUtils.LOGGER.error("Ayar dosyası kaydedilemedi: {}", dosya, e);
        }
    }

    // ========== SUNUCU TAKİBİ ==========

    /**
     * Called every client tick while in a world. When the server address changes, the old
     * server's settings are saved and the new server's settings are loaded (defaults for an
     * unknown server). A null client, entry or address changes nothing.
     */
    public void configKontrolEt() {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        class_642 sunucu = client.method_1558();
        if (sunucu == null) return;
        String adres = sunucu.field_3761;
        if (adres == null || adres.equals(mevcutSunucu)) return;

        synchronized (this) {
            // Eski sunucunun ayarlarını kaydet
            if (mevcutSunucu != null) {
                kaydet();
            }

            Ayarlar yeni = sunucular.get(adres);
            if (yeni == null) {
                yeni = new Ayarlar();
                sunucular.put(adres, yeni);
            }
            ayarlar = yeni;
            mevcutSunucu = adres;
        }
        TownyUtils.LOGGER.info("Sunucu ayarları yüklendi: {}", adres);

        // Önceki sunucunun tespit önbelleklerini temizle
        TownyUtils mod = TownyUtils.getInstance();
        if (mod != null && mod.getOyuncuTespit() != null) {
            mod.getOyuncuTespit().durumlarıTemizle();
        }
        OyuncuUlusCozumleyici.cacheSifirla();
        KusatmaScoreboardOkuyucu.cacheSifirla();

        if (OtomatikKurulum.getInstance() != null) {
            OtomatikKurulum.getInstance().baslangicMesajiGoster();
        }
    }

    /**
     * True once a server's settings have been loaded by configKontrolEt.
     */
    public boolean configYuklendi() {
        return mevcutSunucu != null;
    }

    /**
     * May be null before any server has been joined.
     */
    public String getMevcutSunucuAdi() {
        return mevcutSunucu;
    }

    // ========== ERİŞİM ==========

    /**
     * Never null: before any server is loaded this is a default instance.
     */
    public Ayarlar getAyarlar() {
        return ayarlar;
    }

    public GlobalAyarlar getGlobalAyarlar() {
        return globalAyarlar;
    }

    /**
     * Copy of every known server address, in file order.
     */
    public synchronized List<String> getTumSunucular() {
        return new ArrayList<>(sunucular.keySet());
    }

    /**
     * The stored settings for that address, or null if none exist. For the current server this is
     * the live object.
     */
    public synchronized Ayarlar getSunucuAyarlari(String sunucuAdi) {
        return sunucular.get(sunucuAdi);
    }

    public synchronized void sunucuAyariniKaydet(String sunucuAdi, Ayarlar sunucuAyarlari) {
        sunucular.put(sunucuAdi, sunucuAyarlari);
        kaydet();
    }

    // ========== AYAR SINIFLARI ==========

    /**
     * Settings shared by every server.
     */
    public static class GlobalAyarlar {
        private boolean tutorialGorundu = false;
        private int dostHitboxRengi = 0x00FF00;
        private int dusmanHitboxRengi = 0xFF0000;
        /**
         * Base URL of the data server, e.g. http://127.0.0.1:8080. Empty means nothing is sent.
         * Only set by editing the file.
         */
        private String veriSunucusuAdresi = "";

        public boolean isTutorialGorundu() {
            return tutorialGorundu;
        }

        public void setTutorialGorundu(boolean tutorialGorundu) {
            this.tutorialGorundu = tutorialGorundu;
        }

        public int getDostHitboxRengi() {
            return dostHitboxRengi;
        }

        public void setDostHitboxRengi(int dostHitboxRengi) {
            this.dostHitboxRengi = dostHitboxRengi;
        }

        public int getDusmanHitboxRengi() {
            return dusmanHitboxRengi;
        }

        public void setDusmanHitboxRengi(int dusmanHitboxRengi) {
            this.dusmanHitboxRengi = dusmanHitboxRengi;
        }

        public String getVeriSunucusuAdresi() {
            return veriSunucusuAdresi;
        }
    }

    /**
     * Settings of one server.
     */
    public static class Ayarlar {

        public enum TespitYontemi {
            NAMETAG,
            COMMAND,
            HIBRIT
        }

        private boolean modAktif = true;
        private boolean hitboxGoster = true;
        private boolean textDisplayGoster = true;
        private boolean nametagGoster = true;
        private boolean debugModu = false;
        private TespitYontemi tespitYontemi = TespitYontemi.HIBRIT;
        private List<String> dostUluslar = new ArrayList<>();
        private List<String> dusmanUluslar = new ArrayList<>();
        private String otomatikKurulumUlus = "";
        private boolean veriIzniSoruldu = false;
        private boolean veriPaylasimi = false;
        private boolean siegewarAktif = false;
        private String siegewarHedefKasaba = "";
        private String siegewarFormat = "";
        // Komutlar arası bekleme (ms)
        private int komutBeklemeSuresi = 3000;

        public boolean isModAktif() {
            return modAktif;
        }

        public void setModAktif(boolean modAktif) {
            this.modAktif = modAktif;
        }

        public boolean isHitboxGoster() {
            return hitboxGoster;
        }

        public void setHitboxGoster(boolean hitboxGoster) {
            this.hitboxGoster = hitboxGoster;
        }

        public boolean isTextDisplayGoster() {
            return textDisplayGoster;
        }

        public void setTextDisplayGoster(boolean textDisplayGoster) {
            this.textDisplayGoster = textDisplayGoster;
        }

        public boolean isNametagGoster() {
            return nametagGoster;
        }

        public void setNametagGoster(boolean nametagGoster) {
            this.nametagGoster = nametagGoster;
        }

        public boolean isDebugModu() {
            return debugModu;
        }

        public void setDebugModu(boolean debugModu) {
            this.debugModu = debugModu;
        }

        public TespitYontemi getTespitYontemi() {
            return tespitYontemi;
        }

        public void setTespitYontemi(TespitYontemi tespitYontemi) {
            this.tespitYontemi = tespitYontemi;
        }

        public List<String> getDostUluslar() {
            return dostUluslar;
        }

        public List<String> getDusmanUluslar() {
            return dusmanUluslar;
        }

        /**
         * Trims the name; an empty name or one already listed (ignoring case) is skipped.
         */
        public void dostEkle(String ulus) {
            listeyeEkle(dostUluslar, ulus);
        }

        public void dusmanEkle(String ulus) {
            listeyeEkle(dusmanUluslar, ulus);
        }

        public void dostCikar(String ulus) {
            dostUluslar.remove(ulus);
        }

        public void dusmanCikar(String ulus) {
            dusmanUluslar.remove(ulus);
        }

        private static void listeyeEkle(List<String> liste, String ulus) {
            if (ulus == null) return;
            String isim = ulus.trim();
            if (isim.isEmpty()) return;
            for (String mevcut : liste) {
                if (mevcut.equalsIgnoreCase(isim)) return;
            }
            liste.add(isim);
        }

        public String getOtomatikKurulumUlus() {
            return otomatikKurulumUlus;
        }

        public void setOtomatikKurulumUlus(String otomatikKurulumUlus) {
            this.otomatikKurulumUlus = otomatikKurulumUlus;
        }

        public boolean isVeriIzniSoruldu() {
            return veriIzniSoruldu;
        }

        public void setVeriIzniSoruldu(boolean veriIzniSoruldu) {
            this.veriIzniSoruldu = veriIzniSoruldu;
        }

        public boolean isVeriPaylasimi() {
            return veriPaylasimi;
        }

        public void setVeriPaylasimi(boolean veriPaylasimi) {
            this.veriPaylasimi = veriPaylasimi;
        }

        public boolean isSiegewarAktif() {
            return siegewarAktif;
        }

        public void setSiegewarAktif(boolean siegewarAktif) {
            this.siegewarAktif = siegewarAktif;
        }

        public String getSiegewarHedefKasaba() {
            return siegewarHedefKasaba;
        }

        public String getSiegewarFormat() {
            return siegewarFormat;
        }

        public void setSiegewarFormat(String siegewarFormat) {
            this.siegewarFormat = siegewarFormat;
        }

        public int getKomutBeklemeSuresi() {
            return komutBeklemeSuresi;
        }
    }
}
