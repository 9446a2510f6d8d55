/*
 * Draws a fixed help panel centred in the window, listing the rows of the static LINES table under
 * headers, with a single Zamknij button that closes it. method_25426 places the button and
 * method_25394 draws the panel from the same panelX() and panelY(). Both are computed from the
 * current field_22789 and field_22790, so the button and the panel stay aligned at any window
 * size. Closing goes back to the screen given to the constructor.
 */
package com.rentelin.ep.modules.spectator;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * Ekran pomocy z opisem sterowania podgladem graczy (/vcam)
 * oraz trybem stawianych kamer (/kamery).
 * Po zamknieciu wraca do ekranu nadrzednego.
 */
public class CameraHelpScreen extends class_437 {

    /**
     * Screen handed to field_22787 when this one closes; it may be null and is passed on as it is.
     */
    @Nullable private final class_437 parent;

    /**
     * Panel size in pixels. Both the centring and the button position are derived from these, so
     * changing them moves the button with the panel.
     */
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 290;

    /** Lista sekcji: kazda linia to {typ, tekst}
     *  typ: "H" = naglowek, "K" = binding, "" = zwykly tekst. */
    private static final String[][] LINES = {
        {"H", "Klawisze"},
        {"K", "X  \u2014  wlacz/wylacz podglad 1. osoby gracza (/vcam)"},
        {"K", ".  /  ,  \u2014  nastepny / poprzedni gracz podczas podgladu"},
        {"K", "J  \u2014  siatka kamer 3x3 (perspektywy graczy)"},
        {"H", "Komendy"},
        {"K", "/vcam <nick>  \u2014  podglad konkretnego gracza"},
        {"K", "/vcam off  \u2014  wyjscie z podgladu"},
        {"K", "/camnick  \u2014  pokaz/ukryj podpis 'Perspektywa / nick'"},
        {"K", "/kamery  \u2014  wlacz tryb stawianych kamer"},
        {"K", "/kamery off | clear  \u2014  wylacz tryb | usun wszystkie"},
        {"K", "/kamery zapisz [nazwa]  \u2014  zapisz zestaw kamer"},
        {"K", "/monitor  \u2014  otworz monitor kamer"},
        {"H", "Tryb kamer (/kamery)"},
        {"",  "Slot 8 = Kamera: PPM stawia / usuwa (max 9)."},
        {"",  "Slot 9 = Monitorek: PPM otwiera ekran podgladu."},
        {"H", "Monitor"},
        {"",  "Podglady kamer, suwak FOV, Teleportuj do zestawu,"},
        {"",  "Zestawy (zapisane lokacje), CHAT serwera. Klik pola = pelny ekran."},
        {"H", "Dostep"},
        {"",  "MOD / ADMIN: pelnia. Streamer: tylko podczas transmisji"},
        {"",  "(/vcam zawsze tylko MOD/ADMIN). Singiel: wszystko."},
    };

    public CameraHelpScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Extreme Plus \u2014 Kamery (pomoc)"));
        this.parent = parent;
    }

    /**
     * Centres the panel: with field_22789 = 480, panelX() is (480 - 360) / 2 = 60. A window
     * narrower than PANEL_W gives a negative result.
     */
    private int panelX() { return (field_22789 - PANEL_W) / 2; }
    private int panelY() { return (field_22790 - PANEL_H) / 2; }

    /**
     * The 120 by 20 button is centred across the panel, and its top sits at panelY() + 290 - 20 -
     * 10 = panelY() + 260, below the last text row.
     */
    protected void method_25426() {
        int bw = 120, bh = 20;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Zamknij"), b -> this.method_25419())
                .method_46434(panelX() + (PANEL_W - bw) / 2,
                            panelY() + PANEL_H - bh - 10, bw, bh)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        int px = panelX(), py = panelY();

        // Fills are drawn back to front: a 2-pixel frame around the panel, the panel body, a
        // 22-pixel title strip, a 1-pixel line under it, then method_49601 over the full panel
        // outline.
        g.method_25294(px - 2, py - 2, px + PANEL_W + 2, py + PANEL_H + 2, 0x66000000);
        g.method_25294(px, py, px + PANEL_W, py + PANEL_H, 0xF0141821);
        g.method_25294(px, py, px + PANEL_W, py + 22, 0xFF2A1B3D);
        g.method_25294(px, py + 22, px + PANEL_W, py + 23, 0xFF8A5CFF);
        g.method_49601(px, py, PANEL_W, PANEL_H, 0xFF3A3050);

        g.method_51439(field_22793,
                class_2561.method_43470("\u00A7dKamery \u2014 sterowanie i komendy"),
                px + 10, py + 7, 0xFFFFFFFF, false);

        // Rows start under the title strip. A header adds 2 before and lh + 1 after, and other
        // rows add just lh. With lh = 10, the 5 headers and 16 other rows of LINES advance y by 5
        // * 13 + 16 * 10 = 225, ending at py + 255, above the button at py + 260.
        int y = py + 30;
        int lh = field_22793.field_2000 + 1;
        for (String[] ln : LINES) {
            String type = ln[0], txt = ln[1];
            // Headers sit at px + 10 and the rest are indented to px + 16. Any type other than "H"
            // or "K", not only "", takes the default style.
            switch (type) {
                case "H" -> {
                    y += 2;
                    g.method_51439(field_22793, class_2561.method_43470("\u00A7b" + txt),
                            px + 10, y, 0xFF66CCFF, false);
                    y += lh + 1;
                }
                case "K" -> {
                    g.method_51439(field_22793, class_2561.method_43470("\u00A7f" + txt),
                            px + 16, y, 0xFFE0E0E0, false);
                    y += lh;
                }
                default -> {
                    g.method_51439(field_22793, class_2561.method_43470("\u00A77" + txt),
                            px + 16, y, 0xFFAAAAAA, false);
                    y += lh;
                }
            }
        }
        // The superclass call draws the close button last, so it lies on top of the panel.
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        g.method_25294(0, 0, field_22789, field_22790, 0xB0000000);
    }

    @Override
    public void method_25419() {
        // Hands control back to parent through field_22787 when it is set. Only when field_22787
        // is null does the superclass close handling run; the Zamknij button also arrives here.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        } else {
            super.method_25419();
        }
    }

    public boolean method_25421() { return false; }
}
