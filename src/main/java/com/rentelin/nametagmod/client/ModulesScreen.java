/*
 * Lists every module from ModuleRegistry as a card inside a fixed-width panel, with a clipped,
 * scrollable list area and a close button. method_25426 sizes the panel and list bounds and
 * computes the total card height that limits scrolling. method_25394 redraws the cards at the
 * current offset and rebuilds toggleRects from the toggles it drew. Clicks are checked against
 * those rectangles first, so a hit calls ModuleToggles.toggle and the next frame shows the new
 * state. cardHeight and drawCard must lay out the same rows, or scroll limits and culling drift
 * from what is drawn.
 */
package com.rentelin.nametagmod.client;

import com.rentelin.nametagmod.modules.Module;
import com.rentelin.nametagmod.modules.ModuleRegistry;
import com.rentelin.nametagmod.modules.ModuleToggles;
import com.rentelin.nametagmod.modules.Rank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Lista modulow moda. Pokazuje kazdy modul z opisem, wymogiem rangi
 * (od czego zalezy dostepnosc) oraz obecnym stanem (aktywny / konflikt /
 * brak dostepu). Moduly przelaczalne przez uzytkownika maja przelacznik.
 * Tresc przewijana kolkiem.
 */
public class ModulesScreen extends class_437 {

    @Nullable
    private final class_437 parent;

    private static final int PANEL_W = 400;
    private static final int HEADER_H = 26;
    private static final int PAD = 12;
    private static final int CARD_GAP = 6;
    private static final int CARD_PAD = 8;
    /**
     * panelH, listTop, listBottom and contentHeight are set in method_25426, so they follow the
     * window size from the last init.
     */
    private int panelH;
    private int listTop;
    private int listBottom; // dolna granica obszaru przewijania

    /**
     * Pixels scrolled from the top of the list; clampScroll keeps it between 0 and contentHeight
     * minus the list height.
     */
    private int scroll = 0;
    private int contentHeight = 0;
    // Trafienia przelacznika modulu w biezacej klatce, mapa id→{x0,y0,x1,y1}. Czyszczone w kazdym render().
    private final Map<String, int[]> toggleRects = new HashMap<>();

    public ModulesScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Extreme Plus — Moduły"));
        this.parent = parent;
    }

    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int panelY() { return (this.field_22790 - panelH) / 2; }
    /**
     * Gives 376 pixels of card width inside the 12-pixel padding on each side. textWidth leaves
     * 360 of these for descriptions, the same width drawCard wraps to with w - 16.
     */
    private int innerWidth() { return PANEL_W - 24; }
    private int textWidth() { return innerWidth() - 16; }

    @Override
    protected void method_25426() {
        // Wysokosc panelu ograniczona do okna; nadmiar tresci sie przewija.
        panelH = Math.min(this.field_22790 - 40, 320);

        // A 240-high window gives panelH 200, and taller windows are capped at 320.
        int px = panelX();
        int py = panelY();
        listTop = py + HEADER_H + 6;
        // The bottom 34 pixels are left for the close button, which ends 8 pixels above the
        // panel's bottom edge.
        listBottom = py + panelH - 34;

        // Przycisk zamknij.
        int bw = 120;
        int bh = 20;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zamknij"),
                b -> this.method_25419())
                .method_46434(px + (PANEL_W - bw) / 2, py + panelH - bh - 8, bw, bh).method_46431());

        contentHeight = computeContentHeight();
        // Recomputing and clamping here keeps the scroll offset valid after a resize changes the
        // list height.
        clampScroll();
    }

    /** Liczba linii zawijania opisu modulu. */
    private int descLines(Module m) {
        return this.field_22793.method_1728(class_2561.method_43470(m.description()), textWidth()).size();
    }

    private int cardHeight(Module m) {
        int line = this.field_22793.field_2000;
        // Rows match drawCard: the title line plus 3, a rank badge of one line plus 2, a 4-pixel
        // gap, then one line plus 1 per description line, with CARD_PAD above and below. With a
        // 9-pixel font and two description lines this is 8 + 12 + 11 + 4 + 20 + 8 = 63.
        return CARD_PAD + line + 3 + (line + 2) + 4
                + descLines(m) * (line + 1) + CARD_PAD;
    }

    private int computeContentHeight() {
        int total = 0;
        for (Module m : ModuleRegistry.all()) total += cardHeight(m) + CARD_GAP;
        // Drops the gap after the last card; the max keeps an empty registry at 0 instead of -6.
        return Math.max(0, total - CARD_GAP);
    }

    private void clampScroll() {
        // With 500 pixels of content and a 200-pixel list, scroll stays within 0 to 300; content
        // shorter than the list pins it to 0.
        int max = Math.max(0, contentHeight - (listBottom - listTop));
        scroll = Math.max(0, Math.min(scroll, max));
    }

    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        // Each wheel step moves 18 pixels, and positive dy scrolls toward the top. Returning true
        // consumes the event.
        scroll -= (int) (dy * 18);
        clampScroll();
        return true;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Klik przelacznika modulu wygrywa z wszystkim innym - to kontrolka,
        // a nie tlo karty.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Uses the rectangles recorded in the last render, which hold only toggles lying fully
            // inside the list area, so clipped or hidden toggles ignore clicks. Edges count as
            // hits.
            for (Map.Entry<String, int[]> e : toggleRects.entrySet()) {
                int[] r = e.getValue();
                if (mx >= r[0] && mx <= r[2] && my >= r[1] && my <= r[3]) {
                    ModuleToggles.toggle(e.getKey());
                    return true;
                }
            }
        }
        // Any other click, including one on the close button, goes to the default handling.
        return super.method_25402(mx, my, button);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float pt) {
        // Plaskie przyciemnienie tla.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);

        int px = panelX();
        int py = panelY();
        g.method_25294(px - 2, py - 2, px + PANEL_W + 2, py + panelH + 2, 0x66000000);
        g.method_25294(px, py, px + PANEL_W, py + panelH, 0xF0141821);
        // Naglowek i ramka panelu.
        g.method_25294(px, py, px + PANEL_W, py + HEADER_H, 0xFF2A1B3D);
        g.method_25294(px, py + HEADER_H, px + PANEL_W, py + HEADER_H + 1, 0xFF8A5CFF);
        g.method_49601(px, py, PANEL_W, panelH, 0xFF3A3050);

        // The label changes form with the count: 1 gives "1 moduł", and any other count gives, for
        // example, "5 modułów".
        int count = ModuleRegistry.all().size();
        g.method_51439(this.field_22793,
                class_2561.method_43470("§lModuły Extreme Plus"), px + PAD, py + 9, 0xFFFFFFFF, false);
        String cnt = count == 1 ? "1 moduł" : count + " modułów";
        g.method_51433(this.field_22793, cnt,
                px + PANEL_W - this.field_22793.method_1727(cnt) - PAD, py + 9, 0xFFB9A6E6, false);

        // Kafelki modulow, przyciete do obszaru tresci, z przewijaniem kolkiem.
        g.method_44379(px + PAD, listTop, px + PANEL_W - PAD, listBottom);
        // Cleared before drawing, so toggles of cards now scrolled out of view stop accepting
        // clicks.
        toggleRects.clear();
        int y = listTop - scroll;
        for (Module m : ModuleRegistry.all()) {
            int h = cardHeight(m);
            // Cards lying wholly above or below the list area are skipped, but y still advances by
            // their height so later cards keep their positions.
            if (y + h >= listTop && y <= listBottom) {
                drawCard(g, m, px + PAD, y, innerWidth(), h, mouseX, mouseY);
            }
            y += h + CARD_GAP;
        }
        // Ends the clipping begun before the cards, so the scrollbar and buttons draw unclipped.
        g.method_44380();

        // Minimalistyczny suwak przewijania, widoczny tylko wtedy, gdy jest czego.
        int viewport = listBottom - listTop;
        if (contentHeight > viewport) {
            int trackX = px + PANEL_W - PAD + 3;
            // Bar length is proportional to the visible share, with a minimum of 20 pixels: a
            // 200-pixel viewport and 500 pixels of content give 80. Long arithmetic keeps the
            // squared viewport from overflowing.
            int barH = Math.max(20, (int) ((long) viewport * viewport / contentHeight));
            int max = contentHeight - viewport;
            // Maps scroll onto the free track: scroll 150 of a maximum 300, with 120 free pixels,
            // puts the bar 60 pixels below listTop.
            int barY = listTop + (max == 0 ? 0 : (int) ((long) scroll * (viewport - barH) / max));
            g.method_25294(trackX, listTop, trackX + 2, listBottom, 0x33FFFFFF);
            g.method_25294(trackX, barY, trackX + 2, barY + barH, 0xAA8A5CFF);
        }

        super.method_25394(g, mouseX, mouseY, pt);
    }

    /** Karta modulu: tytul + id, status, odznaka rangi, opcjonalny przelacznik i zawijany opis. */
    private void drawCard(class_332 g, Module m, int x, int y, int w, int h,
                          int mouseX, int mouseY) {
        // Hover counts only over the part of the card inside the list area, so a card that is
        // partly scrolled out does not highlight from its clipped region.
        boolean hov = mouseX >= x && mouseX <= x + w
                && mouseY >= Math.max(y, listTop) && mouseY <= Math.min(y + h, listBottom);
        g.method_25294(x, y, x + w, y + h, hov ? 0x55100A1E : 0x40000000);
        g.method_49601(x, y, w, h, hov ? 0xFF6A52A0 : 0x80493A6E);

        int tx = x + CARD_PAD;
        int ty = y + CARD_PAD;
        int line = this.field_22793.field_2000;

        g.method_51439(this.field_22793,
                class_2561.method_43470("§f" + m.displayName()), tx, ty, 0xFFFFFFFF, false);
        g.method_51433(this.field_22793, "(" + m.id() + ")",
                tx + this.field_22793.method_1727(m.displayName()) + 6, ty, 0xFF777777, false);

        // Status: kolorowa kropka + etykieta, wyrownane do prawej.
        String status;
        int statusCol;
        // Conflict takes precedence over enabled, and a module that is neither shows as having no
        // access.
        if (m.conflict) {
            status = "● konflikt";
            statusCol = 0xFFFF6060;
        } else if (m.isEnabled()) {
            status = "● aktywny";
            statusCol = 0xFF55E08A;
        } else {
            status = "● brak dostępu";
            statusCol = 0xFF999999;
        }
        g.method_51433(this.field_22793, status,
                x + w - CARD_PAD - this.field_22793.method_1727(status), ty, statusCol, false);

        // Wymog rangi, jako kolorowa odznaka rangi.
        ty += line + 3;
        Rank r = m.requiredRank();
        String prefix = "Dostęp: ";
        g.method_51433(this.field_22793, prefix, tx, ty + 1, 0xFFAAAAAA, false);
        int bx = tx + this.field_22793.method_1727(prefix);
        int bw = this.field_22793.method_1727(r.label) + 10;
        // The badge fill keeps the rank's RGB with a low fixed alpha, under a border drawn in the
        // full rank color.
        g.method_25294(bx, ty, bx + bw, ty + line + 2, (r.color & 0x00FFFFFF) | 0x33000000);
        g.method_49601(bx, ty, bw, line + 2, r.color);
        g.method_51433(this.field_22793, r.label, bx + 5, ty + 2, r.color, false);

        // Przelacznik wlaczony/wylaczony TYLKO dla modulow, ktore uzytkownik moze
        // faktycznie zmieniac; modul wymuszony zachowuje swoje oryginalne wskazanie
        // aktywny/brak dostepu powyzej, bez kontrolki przelaczenia.
        if (m.userToggleable()) {
            boolean on = ModuleToggles.isOn(m.id());
            String tg = on ? "WŁĄCZONY" : "WYŁĄCZONY";
            int tgw = this.field_22793.method_1727(tg) + 12;
            // The toggle is right-aligned on the rank row, starting one pixel above it and 4
            // pixels taller than the text line.
            int tbx = x + w - CARD_PAD - tgw;
            int tby = ty - 1;
            int tbh = line + 4;
            int col = on ? 0xFF55E08A : 0xFFFF6060;
            g.method_25294(tbx, tby, tbx + tgw, tby + tbh, (col & 0x00FFFFFF) | 0x22000000);
            g.method_49601(tbx, tby, tgw, tbh, col);
            g.method_51433(this.field_22793, tg, tbx + 6, tby + 3, col, false);
            // Rejestruj tylko wtedy, gdy przelacznik jest w widocznym obszarze.
            if (tby >= listTop && tby + tbh <= listBottom) {
                toggleRects.put(m.id(), new int[]{tbx, tby, tbx + tgw, tby + tbh});
            }
        }

        // Opis zawijany.
        ty += line + 2 + 4;
        // Wrapping to w - 16 gives 360 pixels at the standard card width, the same as the
        // textWidth used by cardHeight; changing one without the other misplaces cards.
        List<class_5481> lines = this.field_22793.method_1728(
                class_2561.method_43470(m.description()), w - 16);
        for (class_5481 ln : lines) {
            g.method_51430(this.field_22793, ln, tx, ty, 0xFFBBBBBB, false);
            ty += line + 1;
        }
    }

    // Tlo rysowane w method_25394.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Opens parent when a client is attached; otherwise falls back to the default close.
        if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
        else super.method_25419();
    }
}
