/*
 * Shows a centered panel listing the data the mod sends, with buttons to open the privacy page,
 * accept, or leave without accepting. method_25426 wraps the fixed text to the panel width and
 * places the buttons, and method_25394 paints the panel and those lines each frame. Accepting
 * calls Consent.accept before closing, and each close path returns to the screen passed to the
 * constructor.
 */
package com.rentelin.nametagmod.client;

import com.rentelin.nametagmod.Consent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Ekran zgody na przetwarzanie danych (RODO): lista wysylanych danych oraz
 * przyciski Polityka prywatnosci / Akceptuje / Nie teraz.
 */
public class ConsentScreen extends class_437 {
    private static final int MAX_W = 440;
    private static final int MAX_H = 330;
    private static final String PRIVACY_URL = "https://privacy.example/prywatnosc.html";
    /**
     * Screen shown again when this one closes, whether by Escape, "Nie teraz" or accepting.
     */
    private final class_437 parent;
    // Panel dopasowany do okna, maks. MAX_W x MAX_H.
    private int panelW() { return Math.min(MAX_W, this.field_22789 - 16); }
    private int panelH() { return Math.min(MAX_H, this.field_22790 - 16); }

    /**
     * Wrapped body text, rebuilt in method_25426 from the current panel width and drawn line by
     * line in method_25394.
     */
    private List<class_5481> lines = List.of();

    public ConsentScreen(class_437 parent) {
        super(class_2561.method_43470("Extreme Plus - zgoda na dane"));
        this.parent = parent;
    }

    private int panelX() { return (this.field_22789 - panelW()) / 2; }
    private int panelY() { return (this.field_22790 - panelH()) / 2; }

    @Override
    protected void method_25426() {
        // Tresc RODO; akapity oddzielone '\n'.
        String txt =
            "Extreme Plus wysyla na serwer dane potrzebne do dzialania moda:\n" +
            "- Twoj nick i UUID Minecraft\n" +
            "- wersje moda\n" +
            "- status: czy grasz online i czy jestes na play.example\n" +
            "  (NIE zapisujemy na jakim innym serwerze grasz, ani Twojego IP)\n" +
            "- NOWE: na play.example - tryb/podserwer (hash swiata, NIE seed) ORAZ\n" +
            "  Twoja pozycja (X/Y/Z) na mape kadry. Dane ulotne (~2 min).\n\n" +
            "NOWE (od wersji 2): Voicechat na play.example\n" +
            "- Gdy mowisz w voice, Twoj glos jest przekazywany przez nasz\n" +
            "  serwer relay (voice.play.example, OVH Warszawa) do innych graczy\n" +
            "  w pobliziu. Audio NIE jest zapisywane na dysk - tylko relay-uje\n" +
            "  w czasie rzeczywistym. Po zakonczeniu mowy = brak sladu.\n" +
            "- Voice domyslnie WLACZONY (push-to-talk: trzymaj klawisz V, by mowic).\n" +
            "  Wylaczysz go w menu O > Voicechat. Mikrofon nadaje TYLKO gdy mowisz.\n" +
            "- Voice dziala TYLKO na play.example.\n\n" +
            "Cel: lista uprawnien, status online, auto-update, voicechat.\n" +
            "Retencja: status online 90 dni; audio voice - 0 sekund (transient).\n" +
            "Bez zgody mod jest NIEAKTYWNY (nic nie wysyla, nie pokazuje nickow).\n" +
            "Zgode wycofasz usuwajac moda. Pelna tresc - przycisk ponizej.";
        // Wrap to panel width
        List<class_5481> out = new ArrayList<>();
        // The -1 limit keeps empty strings, so each blank line produced by a double newline
        // becomes an empty entry drawn as a blank row.
        for (String para : txt.split("\n", -1)) {
            if (para.isEmpty()) { out.add(class_5481.field_26385); continue; }
            // Subtracting 32 matches the 16-pixel text inset on both sides of the panel.
            out.addAll(this.field_22793.method_1728(class_2561.method_43470(para), panelW() - 32));
        }
        this.lines = out;

        // Buttons sit 32 pixels above the panel's bottom edge, below the body text.
        int by = panelY() + panelH() - 32;
        // 3 przyciski po 138px, wysrodkowane.
        int bw = 138, gap = 10;
        int totalW = bw * 3 + gap * 2;
        // The button row is centered on the window: 3 x 138 + 2 x 10 = 434 pixels wide, so an
        // 854-wide window gives bx 210. The row fits within the 440-pixel maximum panel width.
        int bx = (this.field_22789 - totalW) / 2;

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Polityka prywatnosci"),
                b -> class_156.method_668().method_670(PRIVACY_URL))
                .method_46434(bx, by, bw, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("\u2714 Akceptuje"), b -> {
            // Consent is recorded before the screen closes and the parent reopens.
            Consent.accept();
            method_25419();
        }).method_46434(bx + bw + gap, by, bw, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Nie teraz"),
                b -> method_25419()).method_46434(bx + 2 * (bw + gap), by, bw, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Panel z ramka, rysowany na przyciemnionym tle
        int px = panelX(), py = panelY();
        g.method_25294(px, py, px + panelW(), py + panelH(), 0xF0101010);
        g.method_49601(px, py, panelW(), panelH(), 0xFFC050FF);
        g.method_51439(this.field_22793,
                class_2561.method_43470("Zgoda na przetwarzanie danych (RODO)")
                        .method_27695(class_124.field_1075, class_124.field_1067),
                px + 16, py + 14, 0xFFFFFFFF, true);
        // One-pixel divider under the title, inset 16 pixels like the body text.
        g.method_25294(px + 16, py + 28, px + panelW() - 16, py + 29, 0xFF333355);

        // Body lines start below the divider and advance by the font height plus 2 pixels.
        int ty = py + 38;
        for (class_5481 line : lines) {
            g.method_51430(this.field_22793, line, px + 16, ty, 0xFFD8DCE6, false);
            ty += this.field_22793.field_2000 + 2;
        }
        // Draws the buttons added in method_25426.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    // Esc zamyka tak jak "Nie teraz".
    @Override public void method_25419() { this.field_22787.method_1507(parent); }
    // Plaskie przyciemnienie zamiast rozmycia.
    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC000000);
    }
    /**
     * Returning false keeps the game from pausing while consent is being asked.
     */
    @Override public boolean method_25421() { return false; }
}
