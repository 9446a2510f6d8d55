/*
 * Shows a centered options panel whose height comes from contentHeight(), which has to add up the
 * same rows that method_25426 places. Every toggle writes its value straight into SyriRiaConfig
 * and saves it. Toggling player hiding rebuilds the screen, so the extra section and the panel
 * height appear or disappear together. method_25426 records where the section frame, the radius
 * label and the permission note sit, and method_25394 draws these after the widgets. Without hide
 * permission, only the bedrock and F3 toggles plus a note are shown.
 */
package com.rentelin.ep.modules.streamtweaks;

import dev.syriria.SyriRiaConfig;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

import org.lwjgl.glfw.GLFW;

/**
 * Okno „Opcje streamera”: wycentrowany panel o wysokości dopasowanej do treści
 * (contentHeight() musi zgadzać się z układem budowanym w method_25426).
 */
public final class StreamTweaksScreen extends class_437 {

    private final class_437 parent;

    private static final int MAX_W = 360;
    private static final int MAX_H = 400;
    private static final int ROW_H = 24;

    private int panelW() { return Math.min(MAX_W, field_22789 - 16); }
    /**
     * Height is the smallest of the content height, MAX_H and the window height minus a 16 px
     * margin. For example, a full layout of 88+48+174+36=346 fits under 400, but a 300 px window
     * clamps it to 284.
     */
    private int panelH() { return Math.min(Math.min(MAX_H, contentHeight()), field_22790 - 16); }
    private int panelX() { return (field_22789 - panelW()) / 2; }
    private int panelY() { return (field_22790 - panelH()) / 2; }

    private class_342 radiusBox;

    private int radiusLabelY;       // wysokość etykiety pola zasięgu
    private int boundaryNoteY = -1; // -1 gdy notatka o braku uprawnień nie jest rysowana
    private int boxX0 = -1, boxY0 = -1, boxX1 = -1, boxY1 = -1; // ramka sekcji ustawień ukrywania

    /** Wysokość treści panelu, zgodna z układem z method_25426. */
    private int contentHeight() {
        // 88 covers the 40 px top offset used in method_25426 plus the two always-present 24 px
        // rows (bedrock and F3).
        int h = 88;
        if (!StreamTweaksModule.INSTANCE.canHide()) {
            h += ROW_H; // notatka o braku uprawnień
        } else {
            h += ROW_H + ROW_H; // hideStreamTitles + hidePlayers
            if (SyriRiaConfig.get().hidePlayers) {
                h += 174; // sekcja ustawień ukrywania
            }
        }
        // 36 reserves space for the back button, which buildBack places 28 px above the panel
        // bottom.
        return h + 36; // przycisk powrotu + margines
    }

    public StreamTweaksScreen(class_437 parent) {
        super(class_2561.method_43470("Opcje streamera"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        SyriRiaConfig c = SyriRiaConfig.get();
        // Content is inset 16 px from both panel sides and starts 40 px down, below the title at
        // +14 and the divider at +28.
        int x = panelX() + 16, w = panelW() - 32, y = panelY() + 40;
        // These are reset on each build because method_25426 runs again on rebuild and resize;
        // stale values would draw a frame, label or note that no longer belongs to the layout.
        radiusBox = null;
        boundaryNoteY = -1;
        boxX0 = -1;
        boxY0 = -1;
        boxX1 = -1;
        boxY1 = -1;

        this.method_37063(class_5676.method_32613(c.adminHide)
                .method_32617(x, y, w, 20, class_2561.method_43470("Ukryj bedrock"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.adminHide = val;
            cfg.save();
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1769 != null) mc.field_1769.method_3279();
        }));
        y += ROW_H;

        this.method_37063(class_5676.method_32613(c.blockF3)
                .method_32617(x, y, w, 20, class_2561.method_43470("Blokada F3"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.blockF3 = val;
            cfg.save();
        }));
        y += ROW_H;

        // Without permission, building stops here after recording the note's position and adding
        // the back button; this matches the single extra ROW_H in contentHeight.
        if (!StreamTweaksModule.INSTANCE.canHide()) {
            boundaryNoteY = y;
            buildBack();
            return;
        }

        this.method_37063(class_5676.method_32613(c.hideStreamTitles)
                .method_32617(x, y, w, 20, class_2561.method_43470("Ukryj komunikaty o transmisji"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.hideStreamTitles = val;
            cfg.save();
        }));
        y += ROW_H;

        this.method_37063(class_5676.method_32613(c.hidePlayers)
                .method_32617(x, y, w, 20, class_2561.method_43470("Ukryj graczy w pobliżu"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.hidePlayers = val;
            cfg.save();
            // Rebuilding re-runs method_25426 and contentHeight, so the settings section and panel
            // height follow the new value.
            method_41843(); // przebudowa, by pokazać/ukryć sekcję ustawień ukrywania
        }));
        y += ROW_H;
        // Returning here leaves the box fields at -1, so method_25394 draws no section frame.
        if (!c.hidePlayers) { buildBack(); return; }

        // sekcja ustawień ukrywania: nicki, wyciszanie, zasięg, granica
        y += 6;
        // The frame is inset 10 px from the panel, and its widgets sit a further 10 px inside it.
        // The 20 px step leaves room for the section heading drawn at boxY0+5.
        boxX0 = panelX() + 10; boxX1 = panelX() + panelW() - 10; boxY0 = y;
        int bx = boxX0 + 10, bw = boxX1 - boxX0 - 20;
        y += 20;
        this.method_37063(class_5676.method_32613(c.hideNicks)
                .method_32617(bx, y, bw, 20, class_2561.method_43470("Ukryj też nicki"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.hideNicks = val;
            cfg.save();
        }));
        y += ROW_H;
        this.method_37063(class_5676.method_32613(c.muteHidden)
                .method_32617(bx, y, bw, 20, class_2561.method_43470("Wycisz ukrytych"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.muteHidden = val;
            cfg.save();
        }));
        y += ROW_H;
        // próg ukrywania w KRATKACH
        radiusBox = new class_342(this.field_22793, bx, y + 12, bw, 18, class_2561.method_43470("Zasięg (kratki)"));
        // Three characters are enough for the largest accepted value, 128.
        radiusBox.method_1880(3);
        radiusBox.method_1852(String.valueOf(c.hideRadius));
        // Runs on every edit. Unparseable text, including an empty box, returns -1 and keeps the
        // saved radius. Numbers are clamped, so "0" saves 1 and "500" saves 128 while the box
        // still shows 500.
        radiusBox.method_1863(s -> {
            int v = parseRadius(s);
            if (v > 0) {
                SyriRiaConfig cfg = SyriRiaConfig.get();
                cfg.hideRadius = v;
                cfg.save();
            }
        });
        // The label is drawn at radiusLabelY+2, in the 12 px gap above the text box.
        radiusLabelY = y;
        this.method_37063(radiusBox);
        // The extra 14 px covers the label above the box.
        y += ROW_H + 14;
        this.method_37063(class_5676.method_32613(c.hideBoundary)
                .method_32617(bx, y, bw, 20, class_2561.method_43470("GRANICA (okrąg zasięgu)"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.hideBoundary = val;
            cfg.save();
        }));
        y += ROW_H;
        this.method_37063(class_5676.method_32613(c.boundaryShowSelf)
                .method_32617(bx, y, bw, 20, class_2561.method_43470("Granica widoczna dla mnie"), (btn, val) -> {
            SyriRiaConfig cfg = SyriRiaConfig.get();
            cfg.boundaryShowSelf = val;
            cfg.save();
        }));
        y += ROW_H;
        // 8 px of padding below the last toggle closes the frame.
        boxY1 = y + 8;

        buildBack();
    }

    private void buildBack() {
        // The button is 100 px wide and centered, and it is positioned from panelH, so it moves
        // with contentHeight and any window clamp.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Wroc"), b -> this.method_25419())
                .method_46434(panelX() + (panelW() - 100) / 2, panelY() + panelH() - 28, 100, 20).method_46431());
    }

    private static int parseRadius(String s) {
        try {
            // Surrounding whitespace is trimmed before parsing, so " 12 " gives 12.
            int v = Integer.parseInt(s.trim());
            if (v < 1) v = 1;
            if (v > 128) v = 128;
            return v;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        int px = panelX(), py = panelY();
        // The background, border and section frame are drawn before super so that widgets render
        // on top of them; the text labels are drawn after.
        g.method_25294(px, py, px + panelW(), py + panelH(), 0xF0141821);
        g.method_49601(px, py, panelW(), panelH(), 0xFF8A5CFF);
        g.method_27534(this.field_22793, this.field_22785, field_22789 / 2, py + 14, 0xFFFFFFFF);
        g.method_25294(px + 16, py + 28, px + panelW() - 16, py + 29, 0xFF333355);
        // boxY0 is non-negative only when the hide-settings section was built.
        if (boxY0 >= 0) {
            g.method_25294(boxX0, boxY0, boxX1, boxY1, 0x55101626);
            g.method_49601(boxX0, boxY0, boxX1 - boxX0, boxY1 - boxY0, 0xFF4A6FA0);
            g.method_51439(this.field_22793, class_2561.method_43470("§bUstawienia ukrywania"),
                    boxX0 + 8, boxY0 + 5, 0xFF9AD0FF, false);
        }
        super.method_25394(g, mouseX, mouseY, delta);
        // A non-null radiusBox means the section exists, so boxX0 is a real coordinate here.
        if (radiusBox != null) {
            g.method_51439(this.field_22793, class_2561.method_43470("Zasięg ukrywania (kratki):"),
                    boxX0 + 10, radiusLabelY + 2, 0xFFB9B9D0, false);
        }
        if (boundaryNoteY >= 0) {
            g.method_51439(this.field_22793,
                    class_2561.method_43470("§7Ukrywanie graczy: tylko streamer/admin"),
                    panelX() + 16, boundaryNoteY + 6, 0xFF888899, false);
        }
    }

    /**
     * Closing returns to the stored parent screen instead of leaving no screen open.
     */
    @Override public void method_25419() { this.field_22787.method_1507(parent); }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape is routed through method_25419 so it also returns to the parent.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.method_25419(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
