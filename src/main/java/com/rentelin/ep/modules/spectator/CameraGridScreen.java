/*
 * Shows full-screen camera previews from MultiViewRenderer, either as a grid of 4 or 9 cells or as
 * one enlarged cell. gridSlots picks the layout. hoveredCell is written while the grid is drawn
 * and read by the click handler. While expandedSlot is 0 or more, it switches drawing and input to
 * the enlarged view. Every preview is replaced by a locked notice whenever
 * SpectatorModule.previewsAllowed() is false. Changing the layout clears and refills the
 * renderer's targets, and Escape or the back button return from the enlarged view to the grid.
 */
package com.rentelin.ep.modules.spectator;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_742;

import org.lwjgl.glfw.GLFW;

/** Siatka kamer (J). Siatka 2x2 lub 3x3; klik rozwija podglad wybranego celu. */
public class CameraGridScreen extends class_437 {

    /**
     * Pixel sizes for the layout: margins, header strip, gap between cells, the back button and
     * the two layout buttons.
     */
    private static final int GAP = 2, MARGIN = 6, HEADER = 14, BTN_W = 90, BTN_H = 20;
    private static final int MODE_W = 18, MODE_H = 11, MODE_GAP = 3;

    /**
     * Only 4 or 9 are ever assigned; cols and rows treat any value but 4 as a 3 by 3 grid.
     */
    private int gridSlots   = 9;
    /**
     * Rewritten on each grid frame and read on click, so a click uses the hover found in the last
     * drawn frame; -1 means no cell.
     */
    private int hoveredCell = -1;
    /**
     * -1 shows the grid; otherwise it is the index of the target shown enlarged.
     */
    private int expandedSlot = -1;

    public CameraGridScreen() { super(class_2561.method_43473()); }

    @Override
    public boolean method_25421() { return false; }

    private int cols() { return gridSlots == 4 ? 2 : 3; }
    private int rows() { return gridSlots == 4 ? 2 : 3; }

    /**
     * Returns true only when it actually closed the enlarged view, so the caller can tell whether
     * anything changed.
     */
    public boolean collapseIfExpanded() {
        if (expandedSlot >= 0) { expandedSlot = -1; return true; }
        return false;
    }

    /**
     * True only while the grid is shown; the enlarged view is left through Escape in method_25404
     * instead.
     */
    @Override
    public boolean method_25422() { return expandedSlot < 0; }

    @Override
    protected void method_25426() {
        // Clearing before updating makes the cells start from a fresh updateTargets call rather
        // than from the previous list.
        MultiViewRenderer.clearTargets();
        MultiViewRenderer.updateTargets(class_310.method_1551());
    }

    /**
     * Returns x, y, width and height, filling cells row by row. At 400 by 300 with 9 slots, the
     * usable area is 388 by 272, and cells are (388-4)/3 = 128 wide and (272-4)/3 = 89 tall. Cell
     * 4 (column 1, row 1) therefore starts at x 6+130 = 136 and y 22+91 = 113. Integer division
     * leaves the leftover pixels at the right and bottom.
     */
    private int[] cellRect(int i) {
        int colCount = cols(), rowCount = rows();
        int col = i % colCount, row = i / colCount;
        int usableW = field_22789 - MARGIN * 2;
        int usableH = field_22790 - MARGIN * 2 - HEADER - GAP;
        int cw = (usableW - GAP * (colCount - 1)) / colCount;
        int ch = (usableH - GAP * (rowCount - 1)) / rowCount;
        return new int[]{ MARGIN + col * (cw + GAP), MARGIN + HEADER + GAP + row * (ch + GAP), cw, ch };
    }

    /**
     * Back button, centred horizontally and resting on the bottom margin.
     */
    private int[] btnRect() {
        return new int[]{ (field_22789 - BTN_W) / 2, field_22790 - MARGIN - BTN_H, BTN_W, BTN_H };
    }

    /**
     * Index 0 is the 4-cell button and index 1 the 9-cell one, both right-aligned in the header;
     * at width 400 they start at x 355 and 376.
     */
    private int[] modeBtnRect(int idx) {
        int totalW = MODE_W * 2 + MODE_GAP;
        int startX = field_22789 - MARGIN - totalW;
        int btnY   = MARGIN + 1;
        return new int[]{ startX + idx * (MODE_W + MODE_GAP), btnY, MODE_W, MODE_H };
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Dims the whole screen first so both views draw over it.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xBB000000);
        if (expandedSlot >= 0) renderExpanded(ctx, mx, my);
        else                   renderGrid(ctx, mx, my);
    }

    private void renderGrid(class_332 ctx, int mx, int my) {
        ctx.method_51439(field_22793,
            class_2561.method_43470("\u00a7aSIATKA KAMER  \u00a78\u2502  \u00a77[J] zamknij  \u00a78\u2502  \u00a77[klik] rozwin"),
            MARGIN, MARGIN + 2, 0xFFCCCCCC, true);
        renderModeButtons(ctx, mx, my);

        // Cleared before the loop so a pointer outside every cell leaves no stale hover.
        hoveredCell = -1;
        class_742[] targets = MultiViewRenderer.getTargets();
        for (int i = 0; i < gridSlots; i++) {
            int[] rect = cellRect(i);
            boolean hov = mx >= rect[0] && mx < rect[0] + rect[2] && my >= rect[1] && my < rect[1] + rect[3];
            if (hov) hoveredCell = i;
            // Slots past the end of the target array draw as empty cells.
            class_742 player = i < targets.length ? targets[i] : null;
            renderCell(ctx, rect[0], rect[1], rect[2], rect[3], i, player, hov);
        }
    }

    private void renderModeButtons(class_332 ctx, int mx, int my) {
        int[] labels = { 4, 9 };
        for (int i = 0; i < 2; i++) {
            int[] rect = modeBtnRect(i);
            int val   = labels[i];
            boolean active = gridSlots == val;
            // The active button never shows a hover state.
            boolean hov    = !active && mx >= rect[0] && mx < rect[0]+rect[2] && my >= rect[1] && my < rect[1]+rect[3];
            int bg  = active ? 0xFF1A4A2A : hov ? 0xFF1A3A1A : 0xFF0D1F0D;
            int brd = active ? 0xFF44FF88 : hov ? 0xFF33BB66 : 0xFF1A3A22;
            ctx.method_25294(rect[0], rect[1], rect[0]+rect[2], rect[1]+rect[3], bg);
            ctx.method_25294(rect[0], rect[1], rect[0]+rect[2], rect[1]+1, brd);
            ctx.method_25294(rect[0], rect[1]+rect[3]-1, rect[0]+rect[2], rect[1]+rect[3], brd);
            ctx.method_25294(rect[0], rect[1], rect[0]+1, rect[1]+rect[3], brd);
            ctx.method_25294(rect[0]+rect[2]-1, rect[1], rect[0]+rect[2], rect[1]+rect[3], brd);
            String lbl = active ? "\u00a7a" + val : hov ? "\u00a7e" + val : "\u00a77" + val;
            // The width is measured on the bare number, without the color prefix added to lbl.
            int tw = field_22793.method_1727(String.valueOf(val));
            int th = field_22793.field_2000;
            ctx.method_51439(field_22793, class_2561.method_43470(lbl),
                rect[0] + (rect[2]-tw)/2, rect[1] + (rect[3]-th)/2, 0xFFFFFFFF, active);
        }
    }

    private void renderExpanded(class_332 ctx, int mx, int my) {
        class_742[] targets = MultiViewRenderer.getTargets();
        // The slot may lie past the current targets, and then it shows as no signal.
        class_742 player = expandedSlot < targets.length ? targets[expandedSlot] : null;
        String playerName = player != null ? player.method_7334().getName() : "\u2014";

        ctx.method_51439(field_22793,
            class_2561.method_43470("\u00a7aSIATKA KAMER  \u00a78\u2502  \u00a77CAM " + (expandedSlot+1) +
                                    "  \u00a78\u2014 \u00a7f" + playerName +
                                    "  \u00a78\u2502  \u00a77[ESC/J] powrot"),
            MARGIN, MARGIN + 2, 0xFFCCCCCC, true);

        int[] btn = btnRect();
        int vx = MARGIN, vy = MARGIN + HEADER + GAP;
        // The enlarged view fills the width and stops one gap above the back button.
        int vw = field_22789 - MARGIN*2, vh = btn[1] - GAP - vy;
        ctx.method_25294(vx, vy, vx+vw, vy+vh, 0xEE0C0C0C);

        // Order matters: a missing player is reported before the lock notice, and the preview is
        // drawn only once its texture exists.
        if (player == null) {
            drawCentered(ctx, vx, vy, vw, vh, "\u00a77BRAK SYGNALU");
        } else if (!SpectatorModule.INSTANCE.previewsAllowed()) {
            drawCentered(ctx, vx, vy, vw, vh, "\u00a7c" + SpectatorModule.LOCKED_TEXT);
        } else if (MultiViewRenderer.getTextureId(expandedSlot) != null) {
            MultiViewRenderer.drawMiniView(ctx, expandedSlot, vx, vy, vw, vh);
        } else {
            drawCentered(ctx, vx, vy, vw, vh, "\u00a77INICJALIZACJA...");
        }

        int brd = 0xFF44FF88, bw = 2;
        ctx.method_25294(vx,    vy,    vx+vw,    vy+bw,   brd);
        ctx.method_25294(vx,    vy+vh-bw, vx+vw, vy+vh,  brd);
        ctx.method_25294(vx,    vy,    vx+bw,    vy+vh,   brd);
        ctx.method_25294(vx+vw-bw, vy, vx+vw,    vy+vh,  brd);

        // Labels and distance are drawn only over a visible preview, not over the notices.
        if (player != null && SpectatorModule.INSTANCE.previewsAllowed()) {
            ctx.method_51439(field_22793, class_2561.method_43470("\u00a77CAM " + (expandedSlot+1)),
                vx+3, vy+3, 0xFFAAAAAA, true);
            int nw = field_22793.method_1727(playerName);
            ctx.method_51439(field_22793, class_2561.method_43470(playerName),
                vx+vw-nw-3, vy+3, 0xFF88FFAA, true);
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                // method_5858 yields a squared distance, so its root is the distance; %.0f rounds,
                // so 12.6 shows as 13 m.
                double dist = Math.sqrt(player.method_5858(mc.field_1724));
                String ds = String.format("%.0f m", dist);
                int dw = field_22793.method_1727(ds);
                ctx.method_51439(field_22793, class_2561.method_43470(ds),
                    vx+vw-dw-3, vy+vh-field_22793.field_2000-2, 0xFFCCCCCC, true);
            }
        }

        // Hover is computed here only for the button's look; the click is checked again in
        // method_25402.
        boolean btnHov = mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3];
        drawButton(ctx, btn[0], btn[1], btn[2], btn[3], "\u00ab Powrot", btnHov);
    }

    private void renderCell(class_332 ctx, int x, int y, int w, int h, int idx, class_742 player, boolean hovered) {
        // With previews locked, every cell shows the same notice, whether or not it has a target.
        if (!SpectatorModule.INSTANCE.previewsAllowed()) {
            ctx.method_25294(x, y, x+w, y+h, 0xEE08080F);
            int lb = 0xFF3A1A1A;
            ctx.method_25294(x,     y,     x+w,   y+1,   lb);
            ctx.method_25294(x,     y+h-1, x+w,   y+h,   lb);
            ctx.method_25294(x,     y,     x+1,   y+h,   lb);
            ctx.method_25294(x+w-1, y,     x+w,   y+h,   lb);
            drawCenteredLines(ctx, x, y, w, h, "\u00a7cZablokowane", "\u00a7cpoza streamem");
            return;
        }

        // Empty cells get a slightly different background than occupied ones.
        ctx.method_25294(x, y, x+w, y+h, player != null ? 0xEE0C0C0C : 0xEE08080F);

        if (player != null) {
            if (MultiViewRenderer.getTextureId(idx) != null) {
                MultiViewRenderer.drawMiniView(ctx, idx, x, y, w, h);
            } else {
                drawCenteredLines(ctx, x, y, w, h, "\u00a77INICJALIZACJA", "\u00a78...");
            }
            // Hovered cells get a 2-pixel border in a brighter color; otherwise the border is 1
            // pixel.
            int brd = hovered ? 0xFF44FF88 : 0xFF1A3A22;
            int bw  = hovered ? 2 : 1;
            ctx.method_25294(x,    y,    x+w,   y+bw,   brd);
            ctx.method_25294(x,    y+h-bw, x+w, y+h,   brd);
            ctx.method_25294(x,    y,    x+bw,  y+h,   brd);
            ctx.method_25294(x+w-bw, y,  x+w,   y+h,   brd);

            String camLabel = "\u00a77CAM " + (idx+1);
            String name     = player.method_7334().getName();
            int nameColor   = hovered ? 0xFF88FFAA : 0xFFFFFFFF;
            ctx.method_51439(field_22793, class_2561.method_43470(camLabel), x+3, y+3, 0xFFAAAAAA, true);
            int nw = field_22793.method_1727(name);
            ctx.method_51439(field_22793, class_2561.method_43470(name), x+w-nw-3, y+3, nameColor, true);

            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                double dist = Math.sqrt(player.method_5858(mc.field_1724));
                String ds = String.format("%.0f m", dist);
                int dw = field_22793.method_1727(ds);
                ctx.method_51439(field_22793, class_2561.method_43470(ds),
                    x+w-dw-3, y+h-field_22793.field_2000-2, 0xFFCCCCCC, true);
            }
        } else {
            // Empty cells still react to hover, though a click on them expands nothing.
            int brd = hovered ? 0xFF884422 : 0xFF3A1A1A;
            int bw  = hovered ? 2 : 1;
            ctx.method_25294(x,    y,    x+w,   y+bw,   brd);
            ctx.method_25294(x,    y+h-bw, x+w, y+h,   brd);
            ctx.method_25294(x,    y,    x+bw,  y+h,   brd);
            ctx.method_25294(x+w-bw, y,  x+w,   y+h,   brd);
            ctx.method_51439(field_22793, class_2561.method_43470("\u00a78CAM " + (idx+1)),
                x+3, y+3, 0xFF3A3A3A, false);
            drawCenteredLines(ctx, x, y, w, h, "\u00a77BRAK", "\u00a77SYGNALU");
        }
    }

    private void drawButton(class_332 ctx, int x, int y, int w, int h, String label, boolean hovered) {
        int bg  = hovered ? 0xFF225533 : 0xFF112211;
        int brd = hovered ? 0xFF44FF88 : 0xFF1A3A22;
        ctx.method_25294(x, y, x+w, y+h, bg);
        ctx.method_25294(x, y, x+w, y+1, brd);
        ctx.method_25294(x, y+h-1, x+w, y+h, brd);
        ctx.method_25294(x, y, x+1, y+h, brd);
        ctx.method_25294(x+w-1, y, x+w, y+h, brd);
        String text = hovered ? "\u00a7a" + label : "\u00a77" + label;
        int tw = field_22793.method_1727(label);
        int th = field_22793.field_2000;
        ctx.method_51439(field_22793, class_2561.method_43470(text),
            x+(w-tw)/2, y+(h-th)/2, 0xFFFFFFFF, true);
    }

    /**
     * Plays a sound with 1.2 as its second value for opening and switching, and 0.9 for going
     * back; nothing plays when method_1483 returns null.
     */
    private static void playClick(boolean on) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1483() == null) return;
        mc.method_1483().method_4873(class_1109.method_4758(
            on ? class_3417.field_15217 : class_3417.field_15116,
            on ? 1.2f : 0.9f));
    }

    private void drawCentered(class_332 ctx, int x, int y, int w, int h, String text) {
        int tw  = field_22793.method_1727(text);
        ctx.method_51439(field_22793, class_2561.method_43470(text),
            x + (w-tw)/2, y + (h-field_22793.field_2000)/2, 0xFF505050, false);
    }

    /**
     * The first line ends at the vertical middle and the second starts 2 pixels below it; with y
     * 113, h 89 and a 9-pixel font, they sit at 148 and 159.
     */
    private void drawCenteredLines(class_332 ctx, int x, int y, int w, int h, String l1, String l2) {
        int mid = y + h/2;
        int cy  = mid - field_22793.field_2000;
        ctx.method_51439(field_22793, class_2561.method_43470(l1), x+(w-field_22793.method_1727(l1))/2, cy,             0xFF505050, false);
        ctx.method_51439(field_22793, class_2561.method_43470(l2), x+(w-field_22793.method_1727(l2))/2, cy+field_22793.field_2000+2, 0xFF505050, false);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape collapses the expanded view only; otherwise the default handling closes the
        // screen.
        if (expandedSlot >= 0 && keyCode == GLFW.GLFW_KEY_ESCAPE) { expandedSlot = -1; playClick(false); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.method_25402(mouseX, mouseY, button);

        // In the enlarged view every left click is consumed, and only a click on the back button
        // returns to the grid.
        if (expandedSlot >= 0) {
            int[] btn = btnRect();
            if (mouseX >= btn[0] && mouseX < btn[0]+btn[2] && mouseY >= btn[1] && mouseY < btn[1]+btn[3]) {
                expandedSlot = -1;
                playClick(false);
            }
            return true;
        }

        int[] fourBtn = modeBtnRect(0);
        if (mouseX >= fourBtn[0] && mouseX < fourBtn[0]+fourBtn[2] && mouseY >= fourBtn[1] && mouseY < fourBtn[1]+fourBtn[3]) {
            // Clicking the active layout only consumes the click; a real change clears and refills
            // the targets and plays a sound.
            if (gridSlots != 4) {
                gridSlots = 4;
                if (expandedSlot >= 4) expandedSlot = -1;
                MultiViewRenderer.clearTargets();
                MultiViewRenderer.updateTargets(class_310.method_1551());
                playClick(true);
            }
            return true;
        }
        int[] nineBtn = modeBtnRect(1);
        if (mouseX >= nineBtn[0] && mouseX < nineBtn[0]+nineBtn[2] && mouseY >= nineBtn[1] && mouseY < nineBtn[1]+nineBtn[3]) {
            if (gridSlots != 9) {
                gridSlots = 9;
                MultiViewRenderer.clearTargets();
                MultiViewRenderer.updateTargets(class_310.method_1551());
                playClick(true);
            }
            return true;
        }

        // Uses the hover from the last drawn frame, and expands only a cell that has a target.
        if (hoveredCell >= 0) {
            class_742[] targets = MultiViewRenderer.getTargets();
            if (hoveredCell < targets.length && targets[hoveredCell] != null) {
                expandedSlot = hoveredCell;
                playClick(true);
                return true;
            }
        }
        // Clicks on empty cells or outside all controls fall through to the default handling.
        return super.method_25402(mouseX, mouseY, button);
    }
}
