/*
 * Shows a monitoring terms panel centred on the screen: a fixed title band, a scrollable body
 * saying who set the monitoring, when it ends and what is collected, a fixed ban line, and an
 * accept and a decline button. Each render call rebuilds the body through buildContent and
 * addWrapped, sums the line heights into maxScroll, clamps scrollY and draws only the lines inside
 * the viewport. method_25401 moves scrollY between frames against the maxScroll of the last
 * render. Accepting calls NadzorConsent.accept; declining hands a reason text to the player's
 * connection object when one exists.
 */
package com.rentelin.nametagmod.client;

import com.rentelin.nametagmod.NadzorConsent;
import com.rentelin.nametagmod.Permissions;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

/**
 * Pełnoekranowy regulamin nadzoru - przewijalny panel na środku ekranu z przyciskami
 * akceptacji i odrzucenia.
 */
public class NadzorConsentScreen extends class_437 {

    /**
     * Upper bounds for the panel; in smaller windows panelW and panelH shrink to leave 8 px free
     * on each side.
     */
    private static final int MAX_W = 480;
    private static final int MAX_H = 340;

    /**
     * Read once when the screen is constructed and treated as epoch seconds; zero or below means
     * no end, so the countdown shows bezterminowo and no date is added.
     */
    private final long until = Permissions.nadzorUntil;
    /**
     * A null or empty name falls back to a generic word, so the Nadał line is never blank.
     */
    private final String grantedBy = (Permissions.nadzorBy == null || Permissions.nadzorBy.isEmpty())
            ? "administrację" : Permissions.nadzorBy;
    /**
     * Set by method_25426 only when until is positive and formatting succeeds; an empty value
     * hides the bracketed date in the body.
     */
    private String untilDate = "";

    /**
     * Kept within 0..maxScroll. maxScroll is recomputed on every render, so it stays 0 and
     * scrolling has no effect until the first frame.
     */
    private int scrollY = 0;    // w PIKSELACH zawartości
    private int maxScroll = 0;

    /** Co administracja zbiera - lista punktów. */
    private static final String[] BULLETS = {
            "Pozycję i ruch (X/Y/Z + kierunek patrzenia)",
            "Przedmioty: co podnosisz i co wyrzucasz",
            "Walkę: kogo, czym i z jakiego dystansu atakujesz",
            "Logi gry i czat (plik latest.log)",
            "Wymiar / świat, w którym aktualnie jesteś",
            "Listę zainstalowanych modów",
            "Listę uruchomionych programów (wykrywanie zewnętrznych cheatów)",
            "Automatyczne wykrywanie podejrzanych zachowań w grze",
            "Zrzuty ekranu gry (podgląd dla administracji)",
    };
    /** Ostrzeżenie o karze za wejście na serwer bez moda. */
    private static final String WARN = "UWAGA: jeśli w czasie trwania nadzoru wejdziesz na serwer BEZ tego moda, "
            + "zostaniesz PERMANENTNIE zbanowany za omijanie nadzoru.";

    public NadzorConsentScreen() {
        super(class_2561.method_43470("Nadzór - regulamin"));
    }

    // --- geometria (wyśrodkowana, osobno dla szerokości i wysokości) ---
    private int panelW() { return Math.min(MAX_W, this.field_22789 - 16); }
    private int panelH() { return Math.min(MAX_H, this.field_22790 - 16); }
    /**
     * Example: a window 400 wide gives panelW min(480, 384) = 384 and panelX (400 - 384) / 2 = 8.
     */
    private int panelX() { return (this.field_22789 - panelW()) / 2; }
    private int panelY() { return (this.field_22790 - panelH()) / 2; }

    @Override
    protected void method_25426() {
        // Formats the end time in the system zone; any exception leaves untilDate empty instead of
        // aborting screen setup.
        if (until > 0) {
            try {
                untilDate = Instant.ofEpochSecond(until).atZone(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"));
            } catch (Exception ignored) { untilDate = ""; }
        }
        // Buttons share one row 30 px above the panel bottom. Each takes half of the inner width
        // (panel minus 16 px margins) minus a 10 px gap. Example: panel 480 gives bw 219.
        int by = panelY() + panelH() - 30, bw = (panelW() - 32 - 10) / 2, bx = panelX() + 16;
        // Consent is recorded through NadzorConsent.accept before null is passed to method_1507.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("✔ Akceptuję - gram dalej"), b -> {
                    NadzorConsent.accept();
                    this.field_22787.method_1507(null);
                })
                .method_46434(bx, by, bw, 20).method_46431());
        // The second button starts bw + 10 px right of the first, which uses the 10 px gap already
        // subtracted when bw was computed.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Nie akceptuję - wróć do listy"), b -> decline())
                .method_46434(bx + bw + 10, by, bw, 20).method_46431());
    }

    /**
     * Builds a coloured reason text and passes it on only when both the player and its connection
     * field are non-null; any Throwable is swallowed, and this method never changes the screen
     * itself.
     */
    private void decline() {
        class_310 mc = this.field_22787;
        class_2561 reason = class_2561.method_43470(
                "Nie zaakceptowano regulaminu nadzoru.\n\n"
                + "Aby grać na gameserver.example w czasie trwania nadzoru, musisz zaakceptować regulamin.\n"
                + "Pamiętaj: wejście na serwer BEZ moda = permanentny ban za omijanie nadzoru."
        ).method_27692(class_124.field_1068);
        try {
            if (mc.field_1724 != null && mc.field_1724.field_3944 != null)
                mc.field_1724.field_3944.method_48296().method_10747(reason);
        } catch (Throwable ignored) { }
    }

    private String countdown() {
        if (until <= 0) return "bezterminowo";
        // until is in seconds, so it is scaled to milliseconds first. Example: 93,780,000 ms left
        // gives mins 1563, days 1 and hours 123 / 60 = 2, so 1d 2h; 5,400,000 ms gives 90 min and
        // so 1h 30min.
        long rem = until * 1000L - System.currentTimeMillis();
        if (rem <= 0) return "0 min";
        long mins = rem / 60000, days = mins / 1440, hours = (mins % 1440) / 60, m = mins % 60;
        if (days > 0) return days + "d " + hours + "h";
        if (hours > 0) return hours + "h " + m + "min";
        return m + "min";
    }

    /** Jedna widoczna linia treści: sekwencja tekstu + dx + odstęp PO niej. */
    private static final class ContentLine {
        /**
         * gapAfter is not final so buildContent can enlarge the spacing after the last bullet once
         * the list is built.
         */
        final class_5481 seq; final int dx; int gapAfter;
        ContentLine(class_5481 seq, int dx, int gapAfter) {
            this.seq = seq; this.dx = dx; this.gapAfter = gapAfter;
        }
    }

    /** Zawija tekst na dostępną szerokość i wrzuca KAŻDĄ linię osobno do listy treści. */
    private void addWrapped(List<ContentLine> out, class_2561 text, int wrapW, int dx, int gapAfter) {
        List<class_5481> lines = this.field_22793.method_1728(text, wrapW);
        for (int i = 0; i < lines.size(); i++) {
            // gapAfter dorzucamy tylko przy OSTATNIEJ swojej linii - rozbicie akapitu
            // na kilka wierszy nie powieli marginesów w środku.
            out.add(new ContentLine(lines.get(i), dx, i == lines.size() - 1 ? gapAfter : 0));
        }
    }

    /** Treść główna przy danej szerokości zawijania - budowana co klatkę. */
    private List<ContentLine> buildContent(int wrapW) {
        // Rebuilt on every frame, so the countdown stays current and wrapping follows the current
        // panel width.
        List<ContentLine> out = new ArrayList<>();
        addWrapped(out, class_2561.method_43470("Administracja objęła Cię nadzorem (monitoringiem).")
                .method_27694(s -> s.method_36139(0xE8D0D0)), wrapW, 0, 3);
        addWrapped(out, class_2561.method_43470("Nadał: ").method_27694(s -> s.method_36139(0x9AA0A8))
                .method_10852(class_2561.method_43470(grantedBy).method_27694(s -> s.method_36139(0xFFFFFF).method_10982(true))),
                wrapW, 0, 2);
        class_5250 exp = class_2561.method_43470("Kończy się za: ").method_27694(s -> s.method_36139(0x9AA0A8))
                .method_10852(class_2561.method_43470(countdown()).method_27694(s -> s.method_36139(0xFFCC33).method_10982(true)));
        // The date is appended only when there is an end time and it was formatted successfully.
        if (until > 0 && !untilDate.isEmpty())
            exp.method_10852(class_2561.method_43470("  (" + untilDate + ")").method_27694(s -> s.method_36139(0x707070)));
        addWrapped(out, exp, wrapW, 0, 9);
        addWrapped(out, class_2561.method_43470("Od teraz na gameserver.example zbieramy o Tobie więcej danych:")
                .method_27694(s -> s.method_36139(0xE0E0E8)), wrapW, 0, 3);
        // Punkty listy - każdy zawijany osobno, z wcięciem 6 px.
        for (String b : BULLETS)
            addWrapped(out, class_2561.method_43470("• " + b).method_27694(s -> s.method_36139(0xC6C6D2)),
                    wrapW - 6, 6, 1);
        // Dodatkowy odstęp przed ostrzeżeniem.
        if (!out.isEmpty()) out.get(out.size() - 1).gapAfter += 8;
        // Ostrzeżenie na czerwono i pogrubione.
        for (class_5481 ln : this.field_22793.method_1728(
                class_2561.method_43470(WARN).method_27695(class_124.field_1061, class_124.field_1067), wrapW))
            out.add(new ContentLine(ln, 0, 1));
        return out;
    }

    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        // Each wheel step moves 18 px, and a positive dy scrolls up. Example: scrollY 30 with dy 1
        // gives 12, and one more step is clamped to 0. The event is always reported as handled.
        scrollY -= (int) (dy * 18);
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScroll) scrollY = maxScroll;
        return true;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTicks) {
        int px = panelX(), py = panelY(), pw = panelW(), ph = panelH();
        // Panel fill and 1 px outline; the title band below is drawn inside that outline.
        g.method_25294(px, py, px + pw, py + ph, 0xF2120606);
        g.method_49601(px, py, pw, ph, 0xFFFF3030);
        // Pasek z tytułem w stałej pozycji u góry - przewija się tylko treść poniżej.
        int bannerH = 26;
        g.method_25294(px + 1, py + 1, px + pw - 1, py + bannerH, 0xE0470A0A);
        g.method_25294(px + 1, py + bannerH, px + pw - 1, py + bannerH + 1, 0xFFFF3030);
        g.method_27534(this.field_22793, class_2561.method_43470("⚠ TRAFIŁEŚ DO NADZORU ⚠")
                .method_27692(class_124.field_1067), px + pw / 2, py + 9, 0xFFFF5555);

        int vTop = py + bannerH + 8;
        int vBot = py + ph - 46;
        // The body starts 8 px under the 26 px band and ends 46 px above the panel bottom, which
        // leaves room for the ban line at ph - 42 and the buttons at ph - 30. viewH is clamped at
        // 0 for very short windows.
        int viewH = Math.max(0, vBot - vTop);
        int wrapW = pw - 32;

        // 1) Budujemy listę treści w aktualnej szerokości i sumujemy wysokości.
        List<ContentLine> content = buildContent(wrapW);
        // Each line takes the font's line height plus its own gap. The sum minus viewH is the
        // scroll range, and scrollY is clamped again because a resize or a shorter countdown text
        // can shrink that range.
        int lh = this.field_22793.field_2000;
        int total = 0;
        for (ContentLine line : content) total += lh + line.gapAfter;
        maxScroll = Math.max(0, total - viewH);
        if (scrollY > maxScroll) scrollY = maxScroll;
        if (scrollY < 0) scrollY = 0;

        // 2) Renderujemy widoczny wycinek treści z wyrównaniem do LEWEJ.
        int lx = px + 16;
        // This call and method_44380 after the loop bracket the body drawing with the viewport
        // bounds, inset 2 px from the panel sides.
        g.method_44379(px + 2, vTop, px + pw - 2, vBot);
        int y = vTop - scrollY;
        for (ContentLine line : content) {
            // A line is drawn when any part of it overlaps vTop..vBot. y advances for every line,
            // so skipped lines still push later lines down to their correct places.
            if (y + lh >= vTop && y <= vBot)
                g.method_51430(this.field_22793, line.seq, lx + line.dx, y, 0xFFFFFFFF, false);
            y += lh + line.gapAfter;
        }
        g.method_44380();

        if (maxScroll > 0 && viewH > 0) {
            // The thumb height follows viewH / total with a 16 px minimum, and its position scales
            // scrollY over maxScroll. The long casts keep the products from overflowing int, and
            // the enclosing check rules out division by zero. Example: viewH 200 and total 500
            // give barH 80 and maxScroll 300, and scrollY 150 puts barY at vTop + 60.
            int barH = Math.max(16, (int) ((long) viewH * viewH / total));
            int barY = vTop + (int) ((long) (viewH - barH) * scrollY / maxScroll);
            g.method_25294(px + pw - 6, vTop, px + pw - 4, vBot, 0x33FFFFFF);
            g.method_25294(px + pw - 6, barY, px + pw - 4, barY + barH, 0xFFFF6060);
        }
        g.method_27534(this.field_22793,
                class_2561.method_43470("Bez moda w czasie nadzoru = PERMANENTNY BAN")
                        .method_27692(class_124.field_1067), px + pw / 2, py + ph - 42, 0xFFFF6060);
        super.method_25394(g, mouseX, mouseY, partialTicks);
    }

    /**
     * Fills the full field_22789 by field_22790 area, the same extent the panel helpers centre
     * within.
     */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTicks) { g.method_25294(0, 0, this.field_22789, this.field_22790, 0xE6000000); }

    @Override
    public boolean method_25422() { return false; }
    @Override
    public boolean method_25421() { return false; }
}
