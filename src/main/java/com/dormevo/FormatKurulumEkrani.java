/*
 * Builds a setup screen where a pasted chat-log line becomes a saved message format. ayristir
 * strips the log prefix and splits the text into tokens with akıllıAyristir; if the text already
 * holds placeholder tags, formatDonustur restores their roles instead. Clicking a token button
 * moves its role forward with tokenRolDegistir, and each role other than NORMAL may sit on only
 * one token. Every change goes through clearAndReinit, which rebuilds all widgets from the shared
 * tokenlar list and tokenlarOlusturuldu flag. kaydet joins the tokens with spaces and stores the
 * result through TownyUtils' settings.
 */
package com.dormevo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Holds its state in fields so that clearAndReinit can rebuild the widgets from them at any time.
 */
public class FormatKurulumEkrani extends class_437 {
    private final class_437 parent;
    private class_342 chatLogField;
    private class_4185 ayristirButonu;
    private class_4185 kaydetButonu;

    /**
     * Tokens in their order in the line; the buttons, the preview and the saved format are all
     * built from this list.
     */
    private List<Token> tokenlar = new ArrayList<>();
    /**
     * Set true once a parse has filled tokenlar; it decides whether method_25426 adds token
     * buttons and which branch method_25394 draws.
     */
    private boolean tokenlarOlusturuldu = false;

    private int tokenScrollOffset = 0;

    // ==================== ENUM: Token Rolleri ====================

    private enum TokenRol {
        NORMAL("Normal", 0xFFAAAAAA, ""),
        VICTIM("[victim]", 0xFFFF5555, ""),
        ATTACKER("[attacker]", 0xFFFFAA00, ""),
        TOWN("[town]", 0xFF55FF55, ""),
        NATION("[nation]", 0xFF5555FF, "");

        final String etiket;
        final int renk;
        final String prefix;

        TokenRol(String etiket, int renk, String prefix) {
            this.etiket = etiket;
            this.renk = renk;
            this.prefix = prefix;
        }

        /**
         * Steps to the next constant and wraps from NATION (ordinal 4) back to NORMAL via (4 + 1)
         * % 5 = 0, so repeated clicks cycle through every role.
         */
        TokenRol ileri() {
            TokenRol[] degerler = values();
            return degerler[(this.ordinal() + 1) % degerler.length];
        }
    }

    // ==================== CLASS: Token ====================

    private static class Token {
        /**
         * Text taken from the pasted line, kept for NORMAL tokens and for the preview.
         */
        String metin;
        TokenRol rol;

        Token(String metin) {
            this.metin = metin;
            this.rol = TokenRol.NORMAL;
        }
    }

    // ==================== CONSTRUCTOR ====================

    public FormatKurulumEkrani(class_437 parent) {
        super(class_2561.method_43470("Format Kurulumu"));
        this.parent = parent;
    }

    // ==================== INIT ====================

    @Override
    protected void method_25426() {
        // Builds every widget again on each call, because clearAndReinit calls this method after
        // each parse or role change.
        int centerX = this.field_22789 / 2;
        int topY = 20;

        // Chat log giriş alanı; a rebuild keeps what was typed in it.
        String yazilan = chatLogField != null ? chatLogField.method_1882() : null;
        chatLogField = new class_342(
                this.field_22793,
                centerX - 195, topY + 28, 390, 18,
                class_2561.method_43470("Chat Log")
        );
        chatLogField.method_1880(512);
        chatLogField.method_47404(class_2561.method_43470("§7Buraya chat log satırını yapıştırın..."));
        // Text typed before a rebuild takes precedence; otherwise the stored format is loaded, so
        // pressing the parse button on it goes through formatDonustur and restores the roles.
        String mevcutFormat = yazilan != null ? yazilan : TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().getSiegewarFormat();
        if (mevcutFormat != null && !mevcutFormat.isEmpty()) {
            chatLogField.method_1852(mevcutFormat);
        }
        this.method_37063(chatLogField);

        // Ayrıştır butonu
        ayristirButonu = class_4185.method_46430(
                class_2561.method_43470(""),
                button -> {
                    // Blank input is ignored, which leaves the current tokens in place.
                    String raw = chatLogField.method_1882().trim();
                    if (!raw.isEmpty()) {
                        ayristir(raw);
                    }
                }
        ).method_46434(centerX - 50, topY + 52, 100, 20).method_46431();
        this.method_37063(ayristirButonu);

        // Kaydet butonu
        kaydetButonu = class_4185.method_46430(
                class_2561.method_43470("§a✔ Kaydet"),
                button -> kaydet()
        ).method_46434(centerX - 105, this.field_22790 - 28, 100, 20).method_46431();
        // Starts disabled on each rebuild; only tokenButonlariniOlustur turns it back on, and only
        // when formatGecerliMi holds.
        kaydetButonu.field_22763 = false;
        this.method_37063(kaydetButonu);

        // Geri butonu
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("townyutils.menu.back"),
                button -> {
                    if (this.field_22787 != null) this.field_22787.method_1507(parent);
                }
        ).method_46434(centerX + 5, this.field_22790 - 28, 100, 20).method_46431());

        // Token buttons are added last so they are rebuilt from tokenlar on each rebuild.
        if (tokenlarOlusturuldu && !tokenlar.isEmpty()) {
            tokenButonlariniOlustur();
        }
    }

    // ==================== PARSING ====================

    private void ayristir(String raw) {
        // Resets all parse state first; formatDonustur relies on this because it only appends to
        // tokenlar.
        tokenlar.clear();
        tokenlarOlusturuldu = false;
        tokenScrollOffset = 0;

        String temiz = raw;

        // Everything up to the first "[CHAT]" marker is dropped, or else everything up to
        // "INFO]:", so the log's time and thread prefix never becomes a token. Text with neither
        // marker is used as it is.
        int chatIndex = temiz.indexOf("[CHAT]");
        if (chatIndex != -1) {
            temiz = temiz.substring(chatIndex + "[CHAT]".length()).trim();
        } else {
            int infoIndex = temiz.indexOf("INFO]:");
            if (infoIndex != -1) {
                temiz = temiz.substring(infoIndex + "INFO]:".length()).trim();
            }
        }

        // A line that already has a placeholder tag is treated as a saved format rather than a raw
        // message.
        if (temiz.contains("[victim]") || temiz.contains("[attacker]") ||
                temiz.contains("[town]") || temiz.contains("[nation]")) {
            formatDonustur(temiz);
            return;
        }

        List<String> parcalar = akıllıAyristir(temiz);

        for (String parca : parcalar) {
            // akıllıAyristir adds bracket and parenthesis groups without a blank check, so empty
            // parts are filtered here.
            if (!parca.isEmpty()) {
                tokenlar.add(new Token(parca));
            }
        }

        tokenlarOlusturuldu = true;
        clearAndReinit();
    }

    /**
     * Parts that match a tag exactly get that role; any other part, including an unknown bracket
     * group, stays NORMAL.
     */
    private void formatDonustur(String format) {
        // Yer tutucular köşeli parantez parçaları olarak ayrıştırılır
        List<String> parcalar = akıllıAyristir(format);

        for (String parca : parcalar) {
            if (parca.equals("[victim]")) {
                Token t = new Token("[victim]");
                t.rol = TokenRol.VICTIM;
                tokenlar.add(t);
            } else if (parca.equals("[attacker]")) {
                Token t = new Token("[attacker]");
                t.rol = TokenRol.ATTACKER;
                tokenlar.add(t);
            } else if (parca.equals("[town]")) {
                Token t = new Token("[town]");
                t.rol = TokenRol.TOWN;
                tokenlar.add(t);
            } else if (parca.equals("[nation]")) {
                Token t = new Token("[nation]");
                t.rol = TokenRol.NATION;
                tokenlar.add(t);
            } else if (!parca.isEmpty()) {
                tokenlar.add(new Token(parca));
            }
        }

        tokenlarOlusturuldu = true;
        clearAndReinit();
    }

    /**
     * Splits on spaces, keeps each [..] or (..) group whole with its delimiters, and drops a lone
     * ')'. For "Ali(Köy) [x]Veli" it yields "Ali", "(Köy)", "[x]", "Veli". A group left open runs
     * to the end of the text without the closing mark, so "[abc" stays "[abc".
     */
    private List<String> akıllıAyristir(String metin) {
        List<String> parcalar = new ArrayList<>();
        StringBuilder current = new StringBuilder();

        int i = 0;
        while (i < metin.length()) {
            char c = metin.charAt(i);

            // Text gathered before the bracket is flushed first, so "a[b]" gives "a" and "[b]".
            if (c == '[') {
                if (current.length() > 0) {
                    parcalaraEkle(parcalar, current.toString());
                    current = new StringBuilder();
                }
                StringBuilder bracket = new StringBuilder();
                bracket.append(c);
                i++;
                // Spaces inside a group do not split it, so "[Kara Ordu]" stays one part.
                while (i < metin.length() && metin.charAt(i) != ']') {
                    bracket.append(metin.charAt(i));
                    i++;
                }
                if (i < metin.length()) {
                    bracket.append(']');
                    i++;
                }
                parcalar.add(bracket.toString());
                continue;
            }

            // A ')' with no open group is skipped: it flushes the pending text and is not stored.
            if (c == '(' || c == ')') {
                if (current.length() > 0) {
                    parcalaraEkle(parcalar, current.toString());
                    current = new StringBuilder();
                }
                if (c == '(') {
                    StringBuilder paren = new StringBuilder();
                    paren.append(c);
                    i++;
                    while (i < metin.length() && metin.charAt(i) != ')') {
                        paren.append(metin.charAt(i));
                        i++;
                    }
                    if (i < metin.length()) {
                        paren.append(')');
                        i++;
                    }
                    parcalar.add(paren.toString());
                } else {
                    i++;
                }
                continue;
            }

            if (c == ' ') {
                if (current.length() > 0) {
                    parcalaraEkle(parcalar, current.toString());
                    current = new StringBuilder();
                }
                i++;
                continue;
            }

            current.append(c);
            i++;
        }

        if (current.length() > 0) {
            parcalaraEkle(parcalar, current.toString());
        }

        return parcalar;
    }

    /**
     * Drops text that is only whitespace while keeping the text as it was when not blank.
     */
    private void parcalaraEkle(List<String> liste, String metin) {
        if (!metin.trim().isEmpty()) {
            liste.add(metin);
        }
    }

    // ==================== TOKEN UI ====================

    private void tokenButonlariniOlustur() {
        // Lays the buttons out left to right in rows of up to 390 wide, centred on half of
        // field_22789.
        if (tokenlar.isEmpty()) return;

        int centerX = this.field_22789 / 2;
        int startY = 125;
        int maxWidth = 390;
        int tokenX = centerX - maxWidth / 2;
        int tokenY = startY;
        int lineHeight = 24;
        int padding = 4;

        for (int idx = 0; idx < tokenlar.size(); idx++) {
            Token token = tokenlar.get(idx);
            // Width is the text width plus 10, capped at 180, so a long token never takes more
            // than one row.
            int tokenWidth = Math.min(this.field_22793.method_1727(getTokenGoruntuMetni(token)) + 10, 180);

            // Wraps to a new row 24 below when the button would pass the right edge; the first row
            // is at 125 and the second at 149.
            if (tokenX + tokenWidth > centerX + maxWidth / 2) {
                tokenX = centerX - maxWidth / 2;
                tokenY += lineHeight;
            }

            // Buttons that would fall below field_22790 - 80 are not created, so tokens past that
            // point cannot be clicked, though the preview and kaydet still include them.
            if (tokenY > this.field_22790 - 80) break;

            // Copied into a final local so each lambda keeps its own index.
            final int tokenIndex = idx;
            class_4185 tokenBtn = class_4185.method_46430(
                    class_2561.method_43470(getTokenGoruntuMetni(token)),
                    button -> {
                        tokenRolDegistir(tokenIndex);
                        clearAndReinit();
                    }
            ).method_46434(tokenX, tokenY, tokenWidth, 18).method_46431();

            this.method_37063(tokenBtn);
            tokenX += tokenWidth + padding;
        }

        // Set here, after all buttons exist, from the current roles.
        kaydetButonu.field_22763 = formatGecerliMi();
    }

    private String getTokenGoruntuMetni(Token token) {
        if (token.rol == TokenRol.NORMAL) {
            return token.metin;
        }
        return token.rol.prefix + token.rol.etiket;
    }

    /**
     * A role already held by another token is skipped; because NORMAL ends the loop, it always
     * terminates. Example: on a NORMAL token while other tokens hold VICTIM and TOWN, VICTIM is
     * skipped and the next role after it is chosen.
     */
    private void tokenRolDegistir(int index) {
        Token token = tokenlar.get(index);
        TokenRol yeniRol = token.rol.ileri();

        // Başka bir token'da kullanılan roller atlanır
        while (yeniRol != TokenRol.NORMAL && rolKullaniliyorMu(yeniRol, index)) {
            yeniRol = yeniRol.ileri();
        }

        token.rol = yeniRol;
    }

    /**
     * The token at haricIndex is excluded, so a token never blocks its own role.
     */
    private boolean rolKullaniliyorMu(TokenRol rol, int haricIndex) {
        for (int i = 0; i < tokenlar.size(); i++) {
            if (i != haricIndex && tokenlar.get(i).rol == rol) {
                return true;
            }
        }
        return false;
    }

    /**
     * NATION is optional; a format is valid once the other three placeholder roles each appear on
     * some token.
     */
    private boolean formatGecerliMi() {
        boolean victimVar = false, attackerVar = false, townVar = false;
        for (Token t : tokenlar) {
            if (t.rol == TokenRol.VICTIM) victimVar = true;
            if (t.rol == TokenRol.ATTACKER) attackerVar = true;
            if (t.rol == TokenRol.TOWN) townVar = true;
        }
        return victimVar && attackerVar && townVar;
    }

    // ==================== KAYDETME ====================

    private void kaydet() {
        // Tokens are joined with single spaces whatever the original spacing was; for example
        // "Ali" and "(Köy)" are saved as "Ali (Köy)".
        StringBuilder format = new StringBuilder();

        for (int i = 0; i < tokenlar.size(); i++) {
            Token token = tokenlar.get(i);
            if (token.rol == TokenRol.NORMAL) {
                format.append(token.metin);
            } else {
                format.append(token.rol.etiket);
            }
            if (i < tokenlar.size() - 1) {
                format.append(" ");
            }
        }

        // The format is stored first and then kaydet is called to write the settings; the screen
        // then returns to parent.
        TownyUtils.getInstance().getAyarYoneticisi().getAyarlar().setSiegewarFormat(format.toString());
        TownyUtils.getInstance().getAyarYoneticisi().kaydet();

        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    // ==================== YARDIMCI ====================

    private void clearAndReinit() {
        this.method_37067();
        this.method_25426();
    }

    // ==================== RENDER ====================

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the whole area from 0,0 to field_22789 by field_22790 with one translucent colour.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int centerX = this.field_22789 / 2;
        int topY = 20;
        int panelWidth = 420;
        // The panel is 420 wide, centred, and reaches to 5 above the bottom.
        int panelHeight = this.field_22790 - 10;
        int panelX = centerX - panelWidth / 2;
        int panelY = 5;

        // Gölge
        context.method_25294(panelX + 3, panelY + 3,
                panelX + panelWidth + 3, panelY + panelHeight + 3,
                0x40000000);

        // Panel
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC0D1B2A);

        // Panel çerçevesi
        context.method_49601(panelX, panelY, panelWidth, panelHeight, 0xFF5FA8D3);

        // Başlık
        context.method_51448().pushMatrix();
        // The title is drawn under a 1.3 scale, so its coordinates are divided by 1.3 to keep it
        // at centerX and topY + 2 after scaling.
        context.method_51448().scale(1.3f, 1.3f);
        context.method_25300(this.field_22793,
                "§6⚔ Format Kurulumu",
                (int)(centerX / 1.3f), (int)((topY + 2) / 1.3f), 0xFFFFD700);
        context.method_51448().popMatrix();

        // Açıklama metni
        context.method_25300(this.field_22793,
                "§7Chat log satırını yapıştırın:",
                centerX, topY + 18, 0xFFAAAAAA);

        // Before any parse the three usage hints are shown; after a parse the legend, preview and
        // validity line take their place.
        if (!tokenlarOlusturuldu) {
            int hintY = topY + 85;
            context.method_25300(this.field_22793,
                    "§71. Minecraft'ın latest.log dosyasından bir SiegeWar öldürme satırı kopyalayın",
                    centerX, hintY, 0xFF777777);
            context.method_25300(this.field_22793,
                    "§72. Yukarıdaki kutuya yapıştırın ve §eAyrıştır§7'a basın",
                    centerX, hintY + 14, 0xFF777777);
            context.method_25300(this.field_22793,
                    "§73. Her kelimeye tıklayarak rolünü seçin",
                    centerX, hintY + 28, 0xFF777777);
        } else {
            int legendY = topY + 85;
            context.method_25300(this.field_22793,
                    "§7Kelimelere tıklayarak rol atayın: §c[victim] §6[attacker] §a[town] §9[nation]",
                    centerX, legendY, 0xFFAAAAAA);

            // Format önizleme
            int previewY = this.field_22790 - 55;
            context.method_25294(panelX + 10, previewY - 2,
                    panelX + panelWidth - 10, previewY + 22,
                    0x44000000);
            context.method_49601(panelX + 10, previewY - 2,
                    panelWidth - 20, 24,
                    0x55FFD700);

            context.method_25303(this.field_22793, "§6Format: ",
                    panelX + 15, previewY + 2, 0xFFFFD700);

            StringBuilder preview = new StringBuilder();
            // Built the same way as in kaydet, so the preview matches what will be saved.
            for (int i = 0; i < tokenlar.size(); i++) {
                Token token = tokenlar.get(i);
                if (token.rol == TokenRol.NORMAL) {
                    preview.append(token.metin);
                } else {
                    preview.append(token.rol.prefix).append(token.rol.etiket);
                }
                if (i < tokenlar.size() - 1) {
                    preview.append(" ");
                }
            }

            String previewStr = preview.toString();
            // Text wider than 340 is cut by method_27523 to 330 and "..." is appended, so it stays
            // inside the preview box.
            if (this.field_22793.method_1727(previewStr) > panelWidth - 80) {
                previewStr = this.field_22793.method_27523(previewStr, panelWidth - 90) + "...";
            }

            context.method_25303(this.field_22793, previewStr,
                    panelX + 55, previewY + 2, 0xFFFFFFFF);

            // Repeats the checks from formatGecerliMi so it can list the tags of the required
            // roles that no token holds yet.
            if (!formatGecerliMi()) {
                StringBuilder eksik = new StringBuilder();
                boolean victimVar = false, attackerVar = false, townVar = false;
                for (Token t : tokenlar) {
                    if (t.rol == TokenRol.VICTIM) victimVar = true;
                    if (t.rol == TokenRol.ATTACKER) attackerVar = true;
                    if (t.rol == TokenRol.TOWN) townVar = true;
                }
                if (!victimVar) eksik.append("[victim] ");
                if (!attackerVar) eksik.append("[attacker] ");
                if (!townVar) eksik.append("[town] ");

                context.method_25300(this.field_22793, eksik.toString(),
                        centerX, previewY + 14, 0xFFFF5555);
            } else {
                context.method_25300(this.field_22793,
                        "§a✔ Format hazır — Kaydet'e basın",
                        centerX, previewY + 14, 0xFF55FF55);
            }
        }

        // Called last so the widgets draw over the panel and texts.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
