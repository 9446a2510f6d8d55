/*
 * Draws a full-screen monitor for placed cameras and handles its input. Cameras appear either as a
 * grid of live views or as one enlarged view, with header controls for a FOV slider, a server chat
 * panel, clearing cameras after a second click, teleporting, and a list of saved presets that has
 * a modal save dialog. Every rectangle comes from a small helper that both the render code and the
 * input handlers call, so what is drawn and what is hit-tested stay in step. The header controls
 * are chained from the right edge leftwards, so each one's position depends on those to its right.
 * All view state lives in plain fields: the render pass records hoveredCell for the click handler,
 * and key, character, scroll and click events go through the same priority order (save dialog,
 * focused chat, preset list, enlarged view, header, grid). Cameras and presets come from the
 * static CameraManager and CameraPresetManager, and the slider writes MultiViewRenderer.cameraFov.
 */
package com.rentelin.ep.modules.spectator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

public class CameraMonitorScreen extends class_437 {

    // ── Layout constants ──────────────────────────────────────────────────────
    private static final int GAP    = 4;
    private static final int MARGIN = 8;
    /**
     * Height of the title row. Header buttons start at MARGIN - 1 and are HEADER + 2 tall, so they
     * stick out one pixel above and below this row.
     */
    private static final int HEADER = 14;   // wysokosc glownego naglowka
    private static final int BTN_W  = 90;
    private static final int BTN_H  = 20;

    // ── Chat panel state ──────────────────────────────────────────────────────
    private boolean showChat  = false;
    /**
     * Counts wrapped chat lines back from the newest one. The scroll handler clamps it only at
     * zero; the upper bound is applied during each chat render.
     */
    private int     chatScroll = 0;   // 0 = na dole (najnowsze)
    private String  chatInput = "";
    /**
     * While true, every key press and typed character goes to the chat input, ahead of Esc/J, the
     * arrow keys and the screen's other shortcuts.
     */
    private boolean chatFocused = false;
    /**
     * The chat panel is a quarter of field_22789, clamped between these two widths.
     */
    private static final int CHAT_MIN_W = 220;
    private static final int CHAT_MAX_W = 360;

    // ── FOV slider state ──────────────────────────────────────────────────────
    private static final float FOV_MIN = 30f;
    /**
     * The slider maps its track linearly onto this range, and the drawing code maps the current
     * FOV back onto the track with the same bounds.
     */
    private static final float FOV_MAX = 110f;
    /**
     * Set by a left press inside the slider's hit area and cleared by the next left release; only
     * while it is set does dragging change the FOV.
     */
    private boolean draggingFov = false;

    // ── Lista zapisanych zestawow ─────────────────────────────────────────────
    private static final int LIST_W       = 250;
    private static final int LIST_ROW_H   = 22;
    private static final int LIST_TITLE_H = 22;
    private static final int LIST_DEL_W   = 24;

    // ── Stan ──────────────────────────────────────────────────────────────────
    private int hoveredCell  = -1;
    /**
     * -1 means the grid is shown; any other value is an index into CameraManager.getCameras() that
     * is checked against the current list size wherever it is used.
     */
    private int expandedSlot = -1;
    private boolean showPresetList = false;

    // ── Stan dialogu zapisu ───────────────────────────────────────────────────
    private boolean showSaveDialog = false;
    private String  saveName       = "";
    /**
     * Shown in red under the name field in place of the camera count. Typing or Backspace clears
     * it.
     */
    private String  saveError      = "";

    // ── Constructor ───────────────────────────────────────────────────────────

    public CameraMonitorScreen() {
        super(class_2561.method_43473());
    }

    // ── No-pause ──────────────────────────────────────────────────────────────

    @Override public boolean method_25421() { return false; }
    @Override public boolean method_25422() { return false; }

    /** Zwija powiekszony widok; zwraca true jesli byl rozwiniety. */
    public boolean collapseIfExpanded() {
        // Returns whether a collapse happened, so a caller can treat the first close request as
        // "back to the grid" rather than closing the screen.
        if (expandedSlot >= 0) { expandedSlot = -1; return true; }
        return false;
    }

    // ── Geometria siatki ──────────────────────────────────────────────────────

    private static int cols(int n) { return n <= 0 ? 1 : (int) Math.ceil(Math.sqrt(n)); }
    private static int rows(int n) { return n <= 0 ? 1 : (int) Math.ceil((double) n / cols(n)); }

    /**
     * Example: field_22789 = 480, field_22790 = 270, chat hidden, 5 cameras. usableW = 464,
     * usableH = 236, cw = (464 - 8) / 3 = 152, ch = (236 - 4) / 2 = 116, and cell 4 (col 1, row 1)
     * starts at (164, 146).
     */
    private int[] cellRect(int i, int n) {
        int c   = cols(n);
        int r   = rows(n);
        int col = i % c;
        int row = i / c;
        // With the chat open, the grid moves right by the panel width plus one GAP, so cells never
        // lie under the panel.
        int leftOffset = effectiveChatW() + (showChat ? GAP : 0);
        int usableW    = field_22789 - MARGIN * 2 - leftOffset;
        // Height left after both margins, the header row and the gap below it. Integer division in
        // cw and ch can leave a few unused pixels at the right or bottom.
        int usableH    = field_22790 - MARGIN * 2 - HEADER - GAP;
        int cw  = (usableW - GAP * (c - 1)) / c;
        int ch  = (usableH - GAP * (r - 1)) / r;
        return new int[]{
            MARGIN + leftOffset + col * (cw + GAP),
            MARGIN + HEADER + GAP + row * (ch + GAP),
            cw, ch
        };
    }

    private int[] btnRect() {
        // A centred button of BTN_W x BTN_H resting MARGIN above the bottom edge. In the enlarged
        // view, the camera view and the arrow buttons are also sized against its top edge.
        return new int[]{ (field_22789 - BTN_W) / 2, field_22790 - MARGIN - BTN_H, BTN_W, BTN_H };
    }

    // ── Przycisk "Zestawy" ────────────────────────────────────────────────────

    private static final String SETS_LABEL_ON  = "▲ Zestawy";
    private static final String SETS_LABEL_OFF = "▼ Zestawy";

    private int[] setsBtnRect() {
        String lbl = showPresetList ? SETS_LABEL_ON : SETS_LABEL_OFF;
        // Width follows the text width of the current label plus 10 px of padding, so it is
        // recomputed on every call.
        int bw = field_22793.method_1727(lbl) + 10;
        int bh = HEADER + 2;
        // Right-aligned to MARGIN from the right edge. It anchors the teleport button, the FOV
        // slider and the preset list panel.
        return new int[]{ field_22789 - MARGIN - bw, MARGIN - 1, bw, bh };
    }

    // ── Przycisk "Teleportuj" ─────────────────────────────────────────────────

    private static final String TP_LABEL = "⬆ Teleportuj";

    /** Zwraca null jesli brak kamer (przycisk niewidoczny / nieaktywny). */
    private int[] teleportBtnRect() {
        // With no cameras the button is neither drawn nor clickable, and the slider (and so the
        // chat and clear buttons) anchors to the Zestawy button instead. Everything left of it
        // shifts when the camera count reaches or leaves zero.
        if (CameraManager.count() == 0) return null;
        int[] sb = setsBtnRect();
        int bw = field_22793.method_1727(TP_LABEL) + 10;
        int bh = HEADER + 2;
        // Placed one GAP to the left of the Zestawy button.
        return new int[]{ sb[0] - bw - GAP, MARGIN - 1, bw, bh };
    }

    // ── FOV slider ────────────────────────────────────────────────────────────

    /** Szerokosc suwaka FOV w px. */
    private static final int FOV_TRACK_W = 70;

    /** Zwraca prostokat toru suwaka FOV. */
    private int[] fovTrackRect() {
        // Umiesc suwak na lewo od przycisku Teleportuj (lub Zestawy)
        int[] refBtn = teleportBtnRect();
        // Falls back to the Zestawy button when the teleport button is absent.
        if (refBtn == null) refBtn = setsBtnRect();
        // miejsce na wartosc "99°" + odstep
        int valW   = field_22793.method_1727("99°") + GAP + 1;
        int trackH = 6;
        // Track end = anchor left edge minus the value room minus 6 px, so the track spans
        // FOV_TRACK_W px to the left of that.
        int trackX = refBtn[0] - valW - FOV_TRACK_W - 6;
        // Centres the 6 px track in the header row: with HEADER 14, (14 - 6) / 2 = 4, giving
        // trackY = 12.
        int trackY = MARGIN + (HEADER - trackH) / 2;
        return new int[]{ trackX, trackY, FOV_TRACK_W, trackH };
    }

    /** Aktualizuje FOV na podstawie pozycji myszy (wywolywane podczas drag i klikniecia). */
    private void updateFovFromMouse(double mouseX) {
        int[] tr = fovTrackRect();
        // The fraction of the track left of the mouse, clamped to 0..1. Example: mouseX = track
        // start + 35 on the 70 px track gives t = 0.5 and FOV = 30 + 0.5 * 80 = 70.
        float t = (float) ((mouseX - tr[0]) / tr[2]);
        t = Math.max(0f, Math.min(1f, t));
        MultiViewRenderer.cameraFov = FOV_MIN + t * (FOV_MAX - FOV_MIN);
    }

    /** Rysuje suwak FOV. Wywolywany zawsze (w gridzie i w widoku powiększonym). */
    private void renderFovSlider(class_332 ctx, int mx, int my) {
        int[] tr  = fovTrackRect();
        int tx    = tr[0], ty = tr[1], tw = tr[2], th = tr[3];

        // Label "FOV:" po lewej
        int textY = MARGIN + (HEADER - 9) / 2;
        int labelW = field_22793.method_1727("FOV:");
        ctx.method_51439(field_22793, class_2561.method_43470("§7FOV:"),
            tx - labelW - GAP, textY, 0xFFAAAAAA, false);

        // Tło toru
        float t       = (MultiViewRenderer.cameraFov - FOV_MIN) / (FOV_MAX - FOV_MIN);
        t = Math.max(0f, Math.min(1f, t));
        // Example: FOV 70 gives t = 0.5 and filledPx = (int)(70 * 0.5) = 35.
        int filledPx  = (int)(tw * t);

        ctx.method_25294(tx, ty, tx + tw, ty + th, 0xFF111111);
        // Obrys toru
        ctx.method_25294(tx,          ty,          tx + tw,     ty + 1,      0xFF334455);
        ctx.method_25294(tx,          ty + th - 1, tx + tw,     ty + th,     0xFF334455);
        ctx.method_25294(tx,          ty,          tx + 1,      ty + th,     0xFF334455);
        ctx.method_25294(tx + tw - 1, ty,          tx + tw,     ty + th,     0xFF334455);

        // Wypelnienie (do aktualnej wartosci)
        if (filledPx > 2) {
            ctx.method_25294(tx + 1, ty + 1, tx + filledPx, ty + th - 1, 0xFF1A4A6A);
        }

        // Uchwyt (kwadrat na końcu wypełnienia)
        int thumbX = Math.max(tx, Math.min(tx + tw - 4, tx + filledPx - 2));
        // Hover counts 3 px above and below the thin track, and the thumb stays highlighted for
        // the whole drag even if the mouse leaves.
        boolean hov = draggingFov || (mx >= tx && mx < tx + tw && my >= ty - 3 && my < ty + th + 3);
        ctx.method_25294(thumbX, ty, thumbX + 4, ty + th,
            hov ? 0xFF66CCFF : 0xFF44AAFF);

        // Wartosc po prawej
        String val = Math.round(MultiViewRenderer.cameraFov) + "°";
        ctx.method_51439(field_22793, class_2561.method_43470("§b" + val),
            tx + tw + GAP, textY, 0xFF44AAFF, false);
    }

    // ── CHAT panel ────────────────────────────────────────────────────────────

    /** Aktualna efektywna szerokość panelu czatu (0 gdy schowany). */
    private int effectiveChatW() {
        // Zero when hidden, which cellRect and the scroll and click hit areas rely on.
        if (!showChat) return 0;
        // Example: field_22789 = 480 gives 120, raised to 220; field_22789 = 1600 gives 400,
        // lowered to 360.
        return Math.min(CHAT_MAX_W, Math.max(CHAT_MIN_W, field_22789 / 4));
    }

    private static final String CHAT_LABEL_ON  = "▲ CHAT";
    private static final String CHAT_LABEL_OFF = "▼ CHAT";

    /** Prostokat przycisku CHAT w naglowku. Lewo od suwaka FOV. */
    private int[] chatBtnRect() {
        String lbl = showChat ? CHAT_LABEL_ON : CHAT_LABEL_OFF;
        int bw = field_22793.method_1727(lbl) + 10;
        int bh = HEADER + 2;
        int[] ftr = fovTrackRect();
        int labelW = field_22793.method_1727("FOV:") + GAP;
        // Sits left of the "FOV:" label (its width plus GAP) with a further 10 px gap, so it moves
        // whenever the slider does.
        int x = ftr[0] - labelW - bw - 10;
        return new int[]{ x, MARGIN - 1, bw, bh };
    }

    /** Prostokat pola tekstowego czatu (na dole panelu). Null gdy czat schowany. */
    private int[] chatInputRect() {
        // The rectangle exists only while the panel is shown; callers treat null as "no input
        // field".
        if (!showChat) return null;
        int cw     = effectiveChatW();
        int px     = MARGIN;
        int py     = MARGIN + HEADER + GAP;        // top panelu
        // The panel runs from below the header row to MARGIN above the bottom edge.
        int ph     = field_22790 - py - MARGIN;    // wysokość panelu
        int ih     = 9 + 6;                        // wysokość pola tekstowego
        // A 15 px field inset 2 px from the panel's sides and bottom; renderChatPanel reserves the
        // same height under the message area.
        return new int[]{ px + 2, py + ph - ih - 2, cw - 4, ih };
    }

    // ── Przycisk "Usuń kamery" z potwierdzeniem drugim kliknieciem ────────────

    private static final String CLEAR_LABEL = "Usuń kamery";
    /**
     * Zero means not armed. It is not reset on timeout; clearArmed compares the age of the
     * timestamp instead.
     */
    private long clearConfirmAt = 0;   // timestamp pierwszego klikniecia

    private int[] clearBtnRect() {
        if (CameraManager.count() == 0) return null;
        int[] cb = chatBtnRect();
        int bw = field_22793.method_1727(CLEAR_LABEL) + 12;
        int bh = HEADER + 2;
        return new int[]{ cb[0] - bw - 6, MARGIN - 1, bw, bh };
    }

    /** Drugie klikniecie w ciagu 3 s potwierdza usuniecie. */
    private boolean clearArmed() {
        // Armed only while less than 3000 ms have passed since the first click. A click 2.9 s
        // later clears; one 3.1 s later just arms again.
        return clearConfirmAt != 0 && (System.currentTimeMillis() - clearConfirmAt < 3000);
    }

    /** Wysyła zawartość pola tekstowego jako wiadomość lub komendę na serwer. */
    private void sendChatInput() {
        // Surrounding whitespace is dropped before sending, so an input of only spaces sends
        // nothing.
        String text = chatInput.trim();
        if (!text.isEmpty()) {
            class_310 mc = class_310.method_1551();
            // Without a result from method_1562 the text is discarded, but the field is still
            // reset below.
            if (mc.method_1562() != null) {
                // Text starting with "/" goes to method_45730 without the slash; anything else
                // goes whole to method_45729.
                if (text.startsWith("/")) mc.method_1562().method_45730(text.substring(1));
                else                     mc.method_1562().method_45729(text);
            }
        }
        // The reset also runs for empty input, so Enter on an empty field just removes focus and
        // jumps back to the newest lines.
        chatInput   = "";
        chatFocused = false;
        chatScroll  = 0;
    }

    private void renderChatPanel(class_332 ctx, int mx, int my) {
        int cw = effectiveChatW();
        // Guards direct calls while the panel is hidden; callers also check showChat.
        if (cw <= 0) return;

        int px = MARGIN;
        int py = MARGIN + HEADER + GAP;
        int ph = field_22790 - py - MARGIN;

        // Cień + tło panelu
        ctx.method_25294(px - 1, py - 1, px + cw + 1, py + ph + 1, 0x55000000);
        ctx.method_25294(px, py, px + cw, py + ph, 0xDD080E1A);

        // Obrys
        ctx.method_25294(px,           py,          px + cw, py + 1,       0xFF336688);
        ctx.method_25294(px,           py + ph - 1,  px + cw, py + ph,      0xFF336688);
        ctx.method_25294(px,           py,           px + 1,  py + ph,      0xFF336688);
        ctx.method_25294(px + cw - 1,  py,           px + cw, py + ph,      0xFF336688);

        // Nagłówek panelu
        int titleH = 9 + 6;
        ctx.method_25294(px + 1, py + 1, px + cw - 1, py + titleH, 0xFF0A2030);
        ctx.method_51439(field_22793,
            class_2561.method_43470("§bCZAT SERWERA"),
            px + 6, py + (titleH - 9) / 2 + 1,
            0xFF44AAFF, false);

        // Linia podziału naglowek/wiadomości
        ctx.method_25294(px + 1, py + titleH, px + cw - 1, py + titleH + 1, 0xFF1A3A55);

        // ── Wiadomości ───────────────────────────────────────────────────────
        int ih       = 9 + 6;                                    // wysokość pola tekstowego
        int msgAreaY = py + titleH + 2;
        // Message area height = panel height minus the 15 px title, the 15 px input field and 8 px
        // of spacing, never negative on very short screens.
        int msgAreaH = Math.max(0, ph - titleH - 4 - ih - 4);
        int msgX     = px + 4;
        // Leaves 8 px on the right for the scrollbar, which sits at px + cw - 5.
        int msgW     = cw - 4 - 8;                               // odstęp na scrollbar

        List<class_2561> msgs = ChatOverlay.getMessages();

        // Zawijaj każdą wiadomość → lista wrapped-liniowych
        List<class_5481> lines = new ArrayList<>();
        for (class_2561 msg : msgs) {
            // Every message is wrapped to msgW, so scrolling and the visible-line count work in
            // wrapped lines, not messages.
            lines.addAll(field_22793.method_1728(msg, msgW));
        }

        int lineH        = 9 + 1;
        // At least one line, so the scroll maths stays defined when the area is too short for a
        // whole line.
        int visibleLines = Math.max(1, msgAreaH / lineH);
        int totalLines   = lines.size();
        int maxScroll    = Math.max(0, totalLines - visibleLines);
        // Clamps the scroll the wheel handler left unbounded above, once the real line count is
        // known.
        chatScroll       = Math.max(0, Math.min(chatScroll, maxScroll));

        int startLine = Math.max(0, totalLines - visibleLines - chatScroll);

        // Clipping — draw tylko wewnątrz strefy wiadomości
        ctx.method_44379(px + 1, msgAreaY, px + cw - 1, msgAreaY + msgAreaH);

        for (int i = 0; i < visibleLines; i++) {
            int idx = startLine + i;
            if (idx >= totalLines) break;
            ctx.method_51430(field_22793, lines.get(idx),
                msgX, msgAreaY + i * lineH, 0xFFCCCCCC, false);
        }

        ctx.method_44380(); // zdejmij clipping

        // Scrollbar
        if (totalLines > visibleLines) {
            int sbX     = px + cw - 5;
            int sbH     = msgAreaH;
            // Thumb length is proportional to the visible share, at least 10 px. Example: a 100 px
            // bar, 10 of 30 lines visible, gives 33 px.
            int thumbH  = Math.max(10, sbH * visibleLines / Math.max(1, totalLines));
            // chatScroll 0 (newest) puts the thumb at the bottom and chatScroll == maxScroll at
            // the top; Math.max(1, ...) guards the division.
            int thumbY  = msgAreaY + (sbH - thumbH) * (maxScroll - chatScroll) / Math.max(1, maxScroll);
            ctx.method_25294(sbX, msgAreaY, sbX + 3, msgAreaY + sbH, 0xFF1A2A3A);
            ctx.method_25294(sbX, thumbY,   sbX + 3, thumbY  + thumbH, 0xFF44AAFF);
        }

        // ── Pole tekstowe ────────────────────────────────────────────────────
        int[] ir = chatInputRect();
        if (ir != null) {
            boolean inputHov = mx >= ir[0] && mx < ir[0] + ir[2] && my >= ir[1] && my < ir[1] + ir[3];
            int brd = chatFocused ? 0xFF44AAFF : (inputHov ? 0xFF335577 : 0xFF1A2A3A);
            ctx.method_25294(ir[0] - 1, ir[1] - 1, ir[0] + ir[2] + 1, ir[1] + ir[3] + 1, brd);
            ctx.method_25294(ir[0], ir[1], ir[0] + ir[2], ir[1] + ir[3], 0xFF060C14);

            int textTY = ir[1] + (ir[3] - 9) / 2;
            // The grey placeholder shows only when the field is empty and unfocused; a focused
            // empty field shows just the cursor.
            if (chatInput.isEmpty() && !chatFocused) {
                ctx.method_51439(field_22793,
                    class_2561.method_43470("§8Wpisz wiadomosc..."),
                    ir[0] + 3, textTY, 0xFF444444, false);
            } else {
                int maxTextW = ir[2] - 6;
                String display = chatInput;
                // Leading characters are dropped until the text fits, so the end being typed stays
                // visible and long input scrolls off to the left.
                while (!display.isEmpty() && field_22793.method_1727(display) > maxTextW)
                    display = display.substring(1);
                // The cursor alternates between white and dark grey every 500 ms, taken from the
                // wall clock.
                boolean blink    = chatFocused && ((System.currentTimeMillis() / 500) % 2 == 0);
                String cursor    = chatFocused ? (blink ? "§f|" : "§8|") : "";
                ctx.method_51439(field_22793,
                    class_2561.method_43470("§f" + display + cursor),
                    ir[0] + 3, textTY, 0xFFFFFFFF, false);
            }
        }
    }

    // ── Lista zapisanych zestawow ─────────────────────────────────────────────

    /** Prostokat panelu listy. */
    private int[] listPanelRect() {
        int n = CameraPresetManager.count();
        // One row of height even with no presets (for the empty-list note) and at most eight,
        // matching LIST_MAX_ROWS. Example: 3 presets give 22 + 24 + 66 + 4 = 116 px.
        int visRows = Math.max(1, Math.min(n, 8));
        int ph = LIST_TITLE_H
               + SAVE_ROW_H                   // przycisk "+ Zapisz nowy zestaw"
               + visRows * LIST_ROW_H
               + 4;                            // dolny margines
        int[] sb = setsBtnRect();
        // Right edge lines up with the Zestawy button's right edge and the panel opens 2 px below
        // it.
        int px = sb[0] + sb[2] - LIST_W;
        int py = sb[1] + sb[3] + 2;
        // On screens narrower than the panel plus header it is pushed right so it does not start
        // left of the margin.
        if (px < MARGIN) px = MARGIN;
        return new int[]{ px, py, LIST_W, ph };
    }

    /** Prostokat przycisku "+ Zapisz nowy zestaw" — otwiera dialog zapisu. */
    private int[] saveBtnRect() {
        int[] p = listPanelRect();
        // Inset 4 px from the panel sides and 3 px under the title, 18 px tall, inside the
        // SAVE_ROW_H band.
        return new int[]{ p[0] + 4, p[1] + LIST_TITLE_H + 3, p[2] - 8, LIST_ROW_H - 4 };
    }

    private int listContentY() {
        // tytul + wiersz przycisku zapisu
        return listPanelRect()[1] + LIST_TITLE_H + SAVE_ROW_H;
    }

    /**
     * A compile-time constant, so the methods above may use it before this declaration.
     */
    private static final int SAVE_ROW_H = LIST_ROW_H + 2;


    // ── Dialog zapisu ─────────────────────────────────────────────────────────

    private int[] saveDlgRect() {
        // A fixed 264 x 102 dialog centred on the screen; the field and both buttons are
        // positioned relative to it.
        int dw = 264, dh = 102;
        return new int[]{ (field_22789 - dw) / 2, (field_22790 - dh) / 2, dw, dh };
    }

    private int[] saveDlgFieldRect() {
        int[] d = saveDlgRect();
        // The name field is 18 px tall, 36 px below the dialog top, with 12 px side margins.
        return new int[]{ d[0] + 12, d[1] + 36, d[2] - 24, 18 };
    }

    private int[] saveDlgOkRect() {
        int[] d = saveDlgRect();
        // OK in the bottom-right corner, 12 px from the side and 10 px from the bottom; Cancel
        // mirrors it on the left.
        return new int[]{ d[0] + d[2] - 90 - 12, d[1] + d[3] - 20 - 10, 90, 20 };
    }

    private int[] saveDlgCancelRect() {
        int[] d = saveDlgRect();
        return new int[]{ d[0] + 12, d[1] + d[3] - 20 - 10, 90, 20 };
    }

    // ── Pomocnicze ────────────────────────────────────────────────────────────

    private static boolean hit(double mx, double my, int[] r) {
        // Half-open test: left and top edges hit, right and bottom do not. For {10, 10, 5, 5} x
        // hits from 10 up to but not including 15.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    // ── Zapis zestawu ─────────────────────────────────────────────────────────

    private void openSaveDialog() {
        // Every opening starts with an empty name and no error.
        showSaveDialog = true;
        saveName       = "";
        saveError      = "";
        playClick(true);
    }

    private void doSaveNewPreset() {
        // The dialog stays open with an error instead of saving an empty set.
        if (CameraManager.count() == 0) { saveError = "Brak kamer do zapisania"; return; }
        String n = saveName.trim();
        // A blank name becomes "Zestaw " plus one more than the current preset count; with 2
        // presets stored that is "Zestaw 3".
        if (n.isEmpty()) n = "Zestaw " + (CameraPresetManager.count() + 1);
        CameraPresetManager.save(n);
        // The camera count is read after saving, only for the confirmation message.
        int saved      = CameraManager.count();
        showSaveDialog = false;
        saveName       = "";
        saveError      = "";
        // Scrolls the preset list back to its top once the dialog closes.
        presetScroll   = 0;
        playClick(true);
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null)
            mc.field_1724.method_7353(class_2561.method_43470(
                "§aZapisano zestaw §b" + n + " §8(" + saved + " kamer)"), true);
    }

    // ── Render: dialog zapisu ─────────────────────────────────────────────────

    private void renderSaveDialog(class_332 ctx, int mx, int my) {
        int[] d  = saveDlgRect();
        int dx = d[0], dy = d[1], dw = d[2], dh = d[3];

        // Darkens the whole screen first so the dialog stands out over the grid and the list.
        ctx.method_25294(0, 0, field_22789, field_22790, 0x88000000);
        ctx.method_25294(dx - 2, dy - 2, dx + dw + 2, dy + dh + 2, 0xAA000000);
        ctx.method_25294(dx, dy, dx + dw, dy + dh, 0xF0141821);
        ctx.method_25294(dx, dy, dx + dw, dy + 20, 0xFF0A2A3A);
        ctx.method_25294(dx, dy + 20, dx + dw, dy + 21, 0xFF44AAFF);
        ctx.method_49601(dx, dy, dw, dh, 0xFF336688);

        ctx.method_51439(field_22793,
            class_2561.method_43470("§bZapisz nowy zestaw kamer"),
            dx + 10, dy + 6, 0xFF44AAFF, false);

        int[] f = saveDlgFieldRect();
        ctx.method_25294(f[0] - 1, f[1] - 1, f[0] + f[2] + 1, f[1] + f[3] + 1, 0xFF44AAFF);
        ctx.method_25294(f[0], f[1], f[0] + f[2], f[1] + f[3], 0xFF060C14);
        int textTY = f[1] + (f[3] - 9) / 2;
        // The placeholder is drawn under the empty text; the cursor below is still drawn after it.
        if (saveName.isEmpty())
            ctx.method_51439(field_22793, class_2561.method_43470("§8Wpisz nazwe (puste = auto)"),
                f[0] + 4, textTY, 0xFF555555, false);
        String disp = saveName;
        int maxW = f[2] - 10;
        while (!disp.isEmpty() && field_22793.method_1727(disp) > maxW) disp = disp.substring(1);
        // The dialog field has no focus state, so its cursor blinks whenever the dialog is open.
        boolean blink = (System.currentTimeMillis() / 500) % 2 == 0;
        ctx.method_51439(field_22793,
            class_2561.method_43470("§f" + disp + (blink ? "§f|" : "")),
            f[0] + 4, textTY, 0xFFFFFFFF, false);

        // Shows the number of cameras a save would store, or the last error in red.
        String info = saveError.isEmpty()
            ? "§7Kamer do zapisania: §f" + CameraManager.count() : "§c" + saveError;
        ctx.method_51439(field_22793, class_2561.method_43470(info),
            dx + 12, f[1] + f[3] + 6, 0xFFAAAAAA, false);

        int[] ok = saveDlgOkRect(), ca = saveDlgCancelRect();
        drawButton(ctx, ca[0], ca[1], ca[2], ca[3], "Anuluj", hit(mx, my, ca), false);
        drawButton(ctx, ok[0], ok[1], ok[2], ok[3], "Zapisz",  hit(mx, my, ok),  true);
    }

    // ── Render główny ─────────────────────────────────────────────────────────
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Order matters: the dim background, then the grid or enlarged view, then the preset list,
        // then the dialog, so later layers cover earlier ones.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xBB000000);
        if (expandedSlot >= 0) renderExpanded(ctx, mx, my);
        else                   renderGrid(ctx, mx, my);
        // The preset list is drawn only in grid mode, but showPresetList stays set while a camera
        // is enlarged.
        if (showPresetList && expandedSlot < 0) renderPresetList(ctx, mx, my);
        if (showSaveDialog) renderSaveDialog(ctx, mx, my);
    }

    private void renderGrid(class_332 ctx, int mx, int my) {
        ctx.method_51439(field_22793,
            class_2561.method_43470("§aMONITOREK  §8│  §7[Esc/J] zamknij  §8│  §7[klik] rozwin"),
            MARGIN, MARGIN + (HEADER - 9) / 2,
            0xFFCCCCCC, true);

        // Przycisk "Zestawy"
        int[] sb = setsBtnRect();
        boolean sbHov = mx >= sb[0] && mx < sb[0] + sb[2] && my >= sb[1] && my < sb[1] + sb[3];
        String sblbl = showPresetList ? SETS_LABEL_ON : SETS_LABEL_OFF;
        // Solid highlight while the list is open, a lighter fill on hover, and four one-pixel
        // strips for the outline.
        ctx.method_25294(sb[0], sb[1], sb[0] + sb[2], sb[1] + sb[3],
            showPresetList ? 0xFF113355 : (sbHov ? 0xFF1A2A3A : 0xFF0D1A22));
        ctx.method_25294(sb[0], sb[1], sb[0] + sb[2], sb[1] + 1, 0xFF336688);
        ctx.method_25294(sb[0], sb[1] + sb[3] - 1, sb[0] + sb[2], sb[1] + sb[3], 0xFF336688);
        ctx.method_25294(sb[0], sb[1], sb[0] + 1, sb[1] + sb[3], 0xFF336688);
        ctx.method_25294(sb[0] + sb[2] - 1, sb[1], sb[0] + sb[2], sb[1] + sb[3], 0xFF336688);
        ctx.method_51439(field_22793,
            class_2561.method_43470(showPresetList ? "§b" + sblbl : (sbHov ? "§b" : "§7") + sblbl),
            sb[0] + 5, sb[1] + (sb[3] - 9) / 2, 0xFFFFFFFF, false);

        // Przycisk "Teleportuj" (widoczny tylko gdy sa kamery)
        int[] tb = teleportBtnRect();
        if (tb != null) {
            boolean tbHov = mx >= tb[0] && mx < tb[0] + tb[2] && my >= tb[1] && my < tb[1] + tb[3];
            ctx.method_25294(tb[0], tb[1], tb[0] + tb[2], tb[1] + tb[3],
                tbHov ? 0xFF1A3322 : 0xFF0D1A11);
            ctx.method_25294(tb[0], tb[1], tb[0] + tb[2], tb[1] + 1, 0xFF33AA66);
            ctx.method_25294(tb[0], tb[1] + tb[3] - 1, tb[0] + tb[2], tb[1] + tb[3], 0xFF33AA66);
            ctx.method_25294(tb[0], tb[1], tb[0] + 1, tb[1] + tb[3], 0xFF33AA66);
            ctx.method_25294(tb[0] + tb[2] - 1, tb[1], tb[0] + tb[2], tb[1] + tb[3], 0xFF33AA66);
            ctx.method_51439(field_22793,
                class_2561.method_43470(tbHov ? "§a" + TP_LABEL : "§7" + TP_LABEL),
                tb[0] + 5, tb[1] + (tb[3] - 9) / 2, 0xFFFFFFFF, false);
        }

        // Przycisk "CHAT"
        int[] cb = chatBtnRect();
        {
            boolean cbHov = mx >= cb[0] && mx < cb[0] + cb[2] && my >= cb[1] && my < cb[1] + cb[3];
            ctx.method_25294(cb[0], cb[1], cb[0] + cb[2], cb[1] + cb[3],
                showChat ? 0xFF113355 : (cbHov ? 0xFF1A2A3A : 0xFF0D1A22));
            ctx.method_25294(cb[0], cb[1], cb[0] + cb[2], cb[1] + 1, 0xFF336688);
            ctx.method_25294(cb[0], cb[1] + cb[3] - 1, cb[0] + cb[2], cb[1] + cb[3], 0xFF336688);
            ctx.method_25294(cb[0], cb[1], cb[0] + 1, cb[1] + cb[3], 0xFF336688);
            ctx.method_25294(cb[0] + cb[2] - 1, cb[1], cb[0] + cb[2], cb[1] + cb[3], 0xFF336688);
            ctx.method_51439(field_22793,
                class_2561.method_43470(showChat ? "§b" + CHAT_LABEL_ON : (cbHov ? "§b" : "§7") + CHAT_LABEL_OFF),
                cb[0] + 5, cb[1] + (cb[3] - 9) / 2, 0xFFFFFFFF, false);
        }

        // Przycisk "Usuń kamery" (widoczny tylko gdy sa kamery)
        int[] clr = clearBtnRect();
        if (clr != null) {
            boolean armed = clearArmed();
            boolean clrHov = mx >= clr[0] && mx < clr[0] + clr[2] && my >= clr[1] && my < clr[1] + clr[3];
            // Background and border turn redder once armed, so the second-click state is visible
            // for its 3 s window.
            int cbg = armed ? 0xFF5A1010 : (clrHov ? 0xFF3A1212 : 0xFF2A0E0E);
            int cbrd = armed ? 0xFFFF6060 : (clrHov ? 0xFFCC4444 : 0xFF7A2A2A);
            ctx.method_25294(clr[0], clr[1], clr[0] + clr[2], clr[1] + clr[3], cbg);
            ctx.method_25294(clr[0], clr[1], clr[0] + clr[2], clr[1] + 1,       cbrd);
            ctx.method_25294(clr[0], clr[1] + clr[3] - 1, clr[0] + clr[2], clr[1] + clr[3], cbrd);
            ctx.method_25294(clr[0], clr[1], clr[0] + 1, clr[1] + clr[3],       cbrd);
            ctx.method_25294(clr[0] + clr[2] - 1, clr[1], clr[0] + clr[2], clr[1] + clr[3], cbrd);
            // The "Na pewno?" prompt replaces the label while armed and is re-centred by its own
            // width.
            String lbl = armed ? "Na pewno?" : CLEAR_LABEL;
            ctx.method_51439(field_22793,
                class_2561.method_43470((armed ? "§c" : (clrHov ? "§c" : "§7")) + lbl),
                clr[0] + (clr[2] - field_22793.method_1727(lbl)) / 2,
                clr[1] + (clr[3] - 9) / 2, 0xFFFFFFFF, false);
        }

        List<PlacedCamera> cams = CameraManager.getCameras();
        int n = cams.size();

        // No cameras: a centred hint in the grid area, the slider and the chat are drawn, and
        // hoveredCell keeps its previous value.
        if (n == 0) {
            int leftOffset = effectiveChatW() + (showChat ? GAP : 0);
            int gridX = MARGIN + leftOffset;
            int gridW = field_22789 - MARGIN * 2 - leftOffset;
            // The width is measured on this text, including its inline § code, while the drawn
            // string adds a grey prefix.
            String msg = "Brak kamer — trzymaj §bKamera§7 i kliknij PPM zeby postawic.";
            ctx.method_51439(field_22793, class_2561.method_43470("§7" + msg),
                gridX + (gridW - field_22793.method_1727(msg)) / 2, field_22790 / 2, 0xFFAAAAAA, false);
            renderFovSlider(ctx, mx, my);
            if (showChat) renderChatPanel(ctx, mx, my);
            return;
        }

        // Reset before the loop so moving off all cells clears the hover for the next click.
        hoveredCell = -1;
        for (int i = 0; i < n; ++i) {
            int[] r = cellRect(i, n);
            // Cells never count as hovered while the preset list is open, so a click on a cell
            // under the list cannot enlarge it.
            boolean hov = !showPresetList && mx >= r[0] && mx < r[0] + r[2]
                                           && my >= r[1] && my < r[1] + r[3];
            if (hov) hoveredCell = i;
            renderCell(ctx, r[0], r[1], r[2], r[3], cams.get(i), i, hov);
        }
        renderFovSlider(ctx, mx, my);
        if (showChat) renderChatPanel(ctx, mx, my);
    }

    // ── Render: lista zestawow ────────────────────────────────────────────────

    // presetScroll: indeks pierwszego widocznego wiersza w liscie zestawow
    private int presetScroll = 0;
    /**
     * Both the panel height and the visible range are capped at this many rows.
     */
    private static final int LIST_MAX_ROWS = 8;   // max widocznych wierszy bez scrolla

    private void renderPresetList(class_332 ctx, int mx, int my) {
        List<CameraPresetManager.Preset> presets = CameraPresetManager.getPresets();
        int n = presets.size();
        int[] p = listPanelRect();
        int px = p[0], py = p[1], pw = p[2];

        // Cień + ramka + tło panelu
        ctx.method_25294(px - 2, py - 2, px + pw + 2, py + p[3] + 2, 0x88000000);
        ctx.method_25294(px, py, px + pw, py + p[3], 0xEE0D1C2C);
        ctx.method_25294(px, py, px + pw, py + 1,      0xFF44AAFF);
        ctx.method_25294(px, py + p[3] - 1, px + pw, py + p[3], 0xFF44AAFF);
        ctx.method_25294(px, py, px + 1,      py + p[3], 0xFF44AAFF);
        ctx.method_25294(px + pw - 1, py, px + pw, py + p[3], 0xFF44AAFF);

        // Naglowek
        ctx.method_25294(px, py, px + pw, py + LIST_TITLE_H, 0xFF0A2A3A);
        ctx.method_51439(field_22793,
            class_2561.method_43470("§bZapisane zestawy kamer"),
            px + 6, py + (LIST_TITLE_H - 9) / 2, 0xFF44AAFF, false);
        ctx.method_25294(px, py + LIST_TITLE_H - 1, px + pw, py + LIST_TITLE_H, 0xFF336688);

        // Przycisk "+ Zapisz nowy zestaw" — zawsze widoczny
        {
            int[] sbtn = saveBtnRect();
            boolean sbHov = mx >= sbtn[0] && mx < sbtn[0] + sbtn[2]
                         && my >= sbtn[1] && my < sbtn[1] + sbtn[3];
            int sbg  = sbHov ? 0xFF1C5A2E : 0xFF123E20;
            int sbrd = sbHov ? 0xFF55E08A : 0xFF2E7D4A;
            ctx.method_25294(sbtn[0], sbtn[1], sbtn[0] + sbtn[2], sbtn[1] + sbtn[3], sbg);
            ctx.method_25294(sbtn[0], sbtn[1], sbtn[0] + sbtn[2], sbtn[1] + 1, sbrd);
            ctx.method_25294(sbtn[0], sbtn[1] + sbtn[3] - 1, sbtn[0] + sbtn[2], sbtn[1] + sbtn[3], sbrd);
            ctx.method_25294(sbtn[0], sbtn[1], sbtn[0] + 1, sbtn[1] + sbtn[3], sbrd);
            ctx.method_25294(sbtn[0] + sbtn[2] - 1, sbtn[1], sbtn[0] + sbtn[2], sbtn[1] + sbtn[3], sbrd);
            String slbl = "+ Zapisz nowy zestaw";
            ctx.method_51439(field_22793,
                class_2561.method_43470((sbHov ? "§a" : "§f") + slbl),
                sbtn[0] + (sbtn[2] - field_22793.method_1727(slbl)) / 2,
                sbtn[1] + (sbtn[3] - 9) / 2, 0xFFFFFFFF, false);
        }

        // With no presets, one muted line takes the first row and nothing else is drawn.
        if (n == 0) {
            String empty = "Brak zapisanych zestawow";
            int ew = field_22793.method_1727(empty);
            ctx.method_51439(field_22793,
                class_2561.method_43470("§8" + empty),
                px + (pw - ew) / 2,
                py + LIST_TITLE_H + SAVE_ROW_H + (LIST_ROW_H - 9) / 2,
                0xFF444444, false);
            return;
        }

        // Rows from presetScroll up to eight more, cut at the list end. Example: 12 presets,
        // scroll 6, draws indices 6 to 11.
        int visStart = presetScroll;
        int visEnd   = Math.min(n, visStart + LIST_MAX_ROWS);

        for (int idx = visStart; idx < visEnd; ++idx) {
            CameraPresetManager.Preset preset = presets.get(idx);
            // Same row origin listContentY gives the click handler.
            int ry        = py + LIST_TITLE_H + SAVE_ROW_H + (idx - visStart) * LIST_ROW_H;
            int rx        = px;
            int delX      = rx + pw - LIST_DEL_W - 2;
            int delY      = ry + 3;
            int delW      = LIST_DEL_W - 2;
            int delH      = LIST_ROW_H - 6;
            // The delete hover test uses the full row height, while the click test uses only the
            // smaller button box.
            boolean delHov = mx >= delX && mx < delX + delW && my >= ry && my < ry + LIST_ROW_H;
            // The row highlight is suppressed while the delete button is hovered, so only one of
            // the two lights up.
            boolean rowHov = !delHov && mx >= rx && mx < rx + pw && my >= ry && my < ry + LIST_ROW_H;
            // Stripes alternate by absolute index, so they stay attached to the same presets while
            // scrolling.
            int  rowBg = rowHov ? 0xCC1A4060 : (idx % 2 == 0 ? 0xCC0A1828 : 0xCC0D1E2E);
            ctx.method_25294(rx + 1, ry, rx + pw - 1, ry + LIST_ROW_H, rowBg);
            ctx.method_25294(rx + 1, ry + LIST_ROW_H - 1, rx + pw - 1, ry + LIST_ROW_H, 0x44336688);

            String idxTxt  = "§8" + (idx + 1) + ".";
            String nameTxt = rowHov ? "§f" + preset.name : "§7" + preset.name;
            int    camCount = preset.cameras.size();
            String countTxt = "§8(" + camCount + " kam.)";

            ctx.method_51439(field_22793, class_2561.method_43470(idxTxt),
                rx + 6, ry + (LIST_ROW_H - 9) / 2, 0xFFAAAAAA, false);
            ctx.method_51439(field_22793, class_2561.method_43470(nameTxt),
                rx + 6 + field_22793.method_1727("9.") + 4,
                ry + (LIST_ROW_H - 9) / 2, 0xFFFFFFFF, false);

            // The camera count is right-aligned to 2 px left of the delete button.
            int countX = delX - field_22793.method_1727(countTxt) - 2;
            ctx.method_51439(field_22793, class_2561.method_43470(countTxt),
                countX, ry + (LIST_ROW_H - 9) / 2, 0xFF666666, false);

            // Przycisk usun ✕
            int delBg  = delHov ? 0xFF551111 : 0xFF2A0808;
            int delBrd = delHov ? 0xFFFF4444 : 0xFF882222;
            ctx.method_25294(delX, delY, delX + delW, delY + delH, delBg);
            ctx.method_25294(delX, delY, delX + delW, delY + 1,   delBrd);
            ctx.method_25294(delX, delY + delH - 1, delX + delW, delY + delH, delBrd);
            ctx.method_25294(delX, delY, delX + 1,   delY + delH, delBrd);
            ctx.method_25294(delX + delW - 1, delY, delX + delW, delY + delH, delBrd);
            String closeGlyph = "✕";
            ctx.method_51439(field_22793,
                class_2561.method_43470((delHov ? "§c" : "§4") + closeGlyph),
                delX + (delW - field_22793.method_1727(closeGlyph)) / 2,
                delY + (delH - 9) / 2, 0xFFFFFFFF, false);
        }

        // Informacja o przewijaniu (gdy wiecej wierszy niz widac)
        if (n > LIST_MAX_ROWS) {
            // Example: 12 presets scrolled by 4 show "↑↓ 5–12 / 12", using 1-based first and last
            // visible rows.
            int bottomY = py + p[3] - 4;
            String scrollInfo = "↑↓ " + (presetScroll + 1) + "–" + visEnd + " / " + n;
            int sw = field_22793.method_1727(scrollInfo);
            ctx.method_51439(field_22793,
                class_2561.method_43470("§8" + scrollInfo),
                px + (pw - sw) / 2, bottomY - 9,
                0xFF446688, false);
        }
    }

    // ── Render: widok powiekszony ─────────────────────────────────────────────

    private void renderExpanded(class_332 ctx, int mx, int my) {
        List<PlacedCamera> cams = CameraManager.getCameras();
        // expandedSlot can outlive its camera if the list shrank; the view then shows the
        // no-signal text instead of failing.
        PlacedCamera cam = expandedSlot < cams.size() ? cams.get(expandedSlot) : null;
        String camLabel  = cam != null ? "CAM " + cam.index : "CAM ?";
        // The arrow-key hint appears only when there is another camera to switch to.
        String navHint   = cams.size() > 1 ? "  §8│  §7[←/→] zmiana kamery" : "";

        ctx.method_51439(field_22793,
            class_2561.method_43470("§aMONITOREK  §8│  §b" + camLabel +
                "  §8│  §7[ESC/J] powrot" + navHint),
            MARGIN, MARGIN + (HEADER - 9) / 2, 0xFFCCCCCC, true);

        int[] btn = btnRect();
        int vx    = MARGIN, vy = MARGIN + HEADER + GAP;
        int vw    = field_22789 - MARGIN * 2;
        // The view fills the width between the margins and runs from under the header to one GAP
        // above the back button.
        int vh    = btn[1] - GAP - vy;
        ctx.method_25294(vx, vy, vx + vw, vy + vh, 0xEE0C0C0C);

        // Order decides the content: no camera, then locked previews, then a live view once a
        // texture id exists, otherwise the initialising text.
        if (cam == null)
            drawCentered(ctx, vx, vy, vw, vh, "§7BRAK SYGNALU");
        else if (!SpectatorModule.INSTANCE.previewsAllowed())
            drawCentered(ctx, vx, vy, vw, vh, "§c" + SpectatorModule.LOCKED_TEXT);
        else if (MultiViewRenderer.getCameraTextureId(expandedSlot) != null)
            MultiViewRenderer.drawCameraView(ctx, expandedSlot, vx, vy, vw, vh);
        else
            drawCentered(ctx, vx, vy, vw, vh, "§7INICJALIZACJA...");

        ctx.method_25294(vx, vy,        vx+vw, vy+2,    0xFF44AAFF);
        ctx.method_25294(vx, vy+vh-2,   vx+vw, vy+vh,   0xFF44AAFF);
        ctx.method_25294(vx, vy,        vx+2,  vy+vh,   0xFF44AAFF);
        ctx.method_25294(vx+vw-2, vy,   vx+vw, vy+vh,   0xFF44AAFF);

        if (cam != null) {
            ctx.method_25294(vx, vy, vx + vw, vy + 9 + 5, 0xAA000000);
            ctx.method_51439(field_22793, class_2561.method_43470("§b" + camLabel),
                vx + 3, vy + 3, 0xFF44AAFF, false);
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                // Distance is the square root of the value method_5649 returns for the camera
                // position, printed with no decimals and "m".
                double dist = Math.sqrt(mc.field_1724.method_5649(
                    cam.pos.field_1352, cam.pos.field_1351, cam.pos.field_1350));
                String ds = String.format("%.0f m", dist);
                ctx.method_25294(vx, vy + vh - 9 - 4, vx + vw, vy + vh, 0xAA000000);
                ctx.method_51439(field_22793, class_2561.method_43470("§7" + ds),
                    vx + vw - field_22793.method_1727(ds) - 3, vy + vh - 9 - 2,
                    0xFF777777, false);
            }
        }

        // Arrow buttons, like the arrow keys, are offered only with more than one camera.
        if (cams.size() > 1) {
            drawArrow(ctx, expandArrowRect(false), "«", mx, my);
            drawArrow(ctx, expandArrowRect(true),  "»", mx, my);
        }

        boolean btnHov = mx >= btn[0] && mx < btn[0] + btn[2] && my >= btn[1] && my < btn[1] + btn[3];
        drawButton(ctx, btn[0], btn[1], btn[2], btn[3], "« Powrot", btnHov, false);
        // The slider stays usable in the enlarged view; the chat panel and the other header
        // buttons are not drawn here.
        renderFovSlider(ctx, mx, my);
    }

    private int[] expandArrowRect(boolean right) {
        int[] btn  = btnRect();
        int   vy   = MARGIN + HEADER + GAP;
        int   vh   = btn[1] - GAP - vy;
        int   aw   = 22, ah = 46;
        int   ay   = vy + (vh - ah) / 2;
        // The left arrow sits at x = 16, and the right one ends 16 px from the right edge (starts
        // at field_22789 - 38), both vertically centred in the view.
        int   ax   = right ? MARGIN + (field_22789 - MARGIN * 2) - MARGIN - aw : MARGIN * 2;
        return new int[]{ ax, ay, aw, ah };
    }

    private void drawArrow(class_332 ctx, int[] r, String glyph, int mx, int my) {
        boolean hov = mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
        ctx.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], hov ? 0xCC1A2A3A : 0x99101418);
        int brd = hov ? 0xFF66CCFF : 0xFF44AAFF;
        ctx.method_25294(r[0], r[1],              r[0] + r[2], r[1] + 1,        brd);
        ctx.method_25294(r[0], r[1] + r[3] - 1,   r[0] + r[2], r[1] + r[3],     brd);
        ctx.method_25294(r[0], r[1],              r[0] + 1,    r[1] + r[3],      brd);
        ctx.method_25294(r[0] + r[2] - 1, r[1],   r[0] + r[2], r[1] + r[3],     brd);
        int gw = field_22793.method_1727(glyph);
        ctx.method_51439(field_22793, class_2561.method_43470((hov ? "§f" : "§b") + glyph),
            r[0] + (r[2] - gw) / 2, r[1] + (r[3] - 9) / 2, 0xFFFFFFFF, true);
    }

    private void renderCell(class_332 ctx, int x, int y, int w, int h,
                             PlacedCamera cam, int slot, boolean hov) {
        ctx.method_25294(x, y, x + w, y + h, 0xEE0C0C0C);

        if (!SpectatorModule.INSTANCE.previewsAllowed()) {
            String t = SpectatorModule.LOCKED_TEXT;
            ctx.method_51439(field_22793, class_2561.method_43470("§c" + t),
                x + (w - field_22793.method_1727(t)) / 2, y + h / 2 - 9,
                0xFFFF6060, false);
        } else if (MultiViewRenderer.getCameraTextureId(slot) != null) {
            MultiViewRenderer.drawCameraView(ctx, slot, x, y, w, h);
        } else {
            String ini = "INICJALIZACJA";
            ctx.method_51439(field_22793, class_2561.method_43470("§7" + ini),
                x + (w - field_22793.method_1727(ini)) / 2,
                y + h / 2 - 9, 0xFF505050, false);
        }

        int brd = hov ? 0xFF44AAFF : 0xFF1A2A3A;
        int bw  = hov ? 2 : 1;
        ctx.method_25294(x,         y,         x + w,     y + bw,     brd);
        ctx.method_25294(x,         y + h - bw, x + w,   y + h,      brd);
        ctx.method_25294(x,         y,         x + bw,   y + h,      brd);
        ctx.method_25294(x + w - bw, y,        x + w,    y + h,      brd);

        // A translucent strip under the camera label keeps it readable over any view.
        ctx.method_25294(x, y, x + w, y + 9 + 5, 0xAA000000);
        ctx.method_51439(field_22793, class_2561.method_43470("§bCAM " + cam.index),
            x + 3, y + 3, 0xFF44AAFF, false);

        class_310 mc = class_310.method_1551();
            // Same distance readout as the enlarged view, drawn only when field_1724 is present.
            if (mc.field_1724 != null) {
                double dist = Math.sqrt(mc.field_1724.method_5649(
                    cam.pos.field_1352, cam.pos.field_1351, cam.pos.field_1350));
                String ds = String.format("%.0f m", dist);
                ctx.method_25294(x, y + h - 9 - 4, x + w, y + h, 0xAA000000);
                ctx.method_51439(field_22793, class_2561.method_43470("§7" + ds),
                    x + w - field_22793.method_1727(ds) - 3, y + h - 9 - 2,
                    0xFF777777, false);
            }
    }

    private void drawButton(class_332 ctx, int x, int y, int w, int h,
                              String label, boolean hovered, boolean green) {
        // The green variant is used for confirming actions (Zapisz); the other for neutral ones.
        int bg  = hovered ? (green ? 0xFF225533 : 0xFF113355)
                          : (green ? 0xFF112211 : 0xFF0A1A22);
        int brd = hovered ? (green ? 0xFF44FF88 : 0xFF44AAFF)
                          : (green ? 0xFF1A3A22 : 0xFF1A2A3A);
        ctx.method_25294(x, y, x + w, y + h, bg);
        ctx.method_25294(x, y,         x + w, y + 1,   brd);
        ctx.method_25294(x, y + h - 1, x + w, y + h,   brd);
        ctx.method_25294(x, y,         x + 1, y + h,   brd);
        ctx.method_25294(x + w - 1, y, x + w, y + h,   brd);
        // The colour prefix is added to the drawn text but the width is measured on the bare
        // label, so centring ignores the § codes.
        String text = hovered ? (green ? "§a" : "§b") + label : "§7" + label;
        ctx.method_51439(field_22793, class_2561.method_43470(text),
            x + (w - field_22793.method_1727(label)) / 2,
            y + (h - 9) / 2, 0xFFFFFFFF, true);
    }

    private void drawCentered(class_332 ctx, int x, int y, int w, int h, String text) {
        // Centres text in the box; the caller passes § colour codes, which are also counted in the
        // measured width.
        int tw = field_22793.method_1727(text);
        ctx.method_51439(field_22793, class_2561.method_43470(text),
            x + (w - tw) / 2, y + (h - 9) / 2, 0xFF505050, false);
    }

    // ── Dzwiek ────────────────────────────────────────────────────────────────

    private static void playClick(boolean on) {
        class_310 mc = class_310.method_1551();
        // Returns without sound when method_1483 gives null. true plays field_15217 at pitch 1.2,
        // false plays field_15116 at 0.9.
        if (mc.method_1483() == null) return;
        mc.method_1483().method_4873(class_1109.method_4758(
            on ? class_3417.field_15217 : class_3417.field_15116, on ? 1.2f : 0.9f));
    }

    // ── Klawiatura ────────────────────────────────────────────────────────────

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the dialog is open it takes every key, so Esc or J cannot close the screen
        // underneath.
        if (showSaveDialog) {
            // Enter runs the same save as the Zapisz button, including the no-camera error that
            // keeps the dialog open.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { doSaveNewPreset(); return true; }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // Backspace on an empty name does nothing but still clears any error.
                if (!saveName.isEmpty()) saveName = saveName.substring(0, saveName.length() - 1);
                saveError = ""; return true;
            }
            // Esc only cancels the dialog and throws away the typed name.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { showSaveDialog = false; saveName = ""; saveError = ""; playClick(false); return true; }
            // Ctrl+V: line breaks are removed and the name is cut to 32 characters, the same cap
            // as typed input.
            if (keyCode == GLFW.GLFW_KEY_V && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
                String clip = class_310.method_1551().field_1774.method_1460();
                if (clip != null) {
                    // The chat paste drops control characters instead (line breaks among them) and
                    // is capped at 256 characters.
                    String combined = saveName + clip.replaceAll("[\\r\\n]", "");
                    saveName = combined.substring(0, Math.min(32, combined.length()));
                }
                return true;
            }
            // Other keys are swallowed; printable characters arrive separately through
            // method_25400.
            return true;
        }
        // Czat input focus
        if (chatFocused) {
            // Enter sends the input and drops focus, after which Esc/J work as shortcuts again.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { sendChatInput(); return true; }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!chatInput.isEmpty())
                    chatInput = chatInput.substring(0, chatInput.length() - 1);
                return true;
            }
            // Esc only removes focus; the typed text stays for later.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { chatFocused = false; return true; }
            if (keyCode == GLFW.GLFW_KEY_V && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
                String clip = class_310.method_1551().field_1774.method_1460();
                if (clip != null) {
                    String combined = chatInput + clip.replaceAll("\\p{Cntrl}", "");
                    chatInput = combined.substring(0, Math.min(256, combined.length()));
                }
                return true;
            }
            // Swallowing the rest keeps letters such as J from triggering shortcuts while typing.
            return true;
        }
        // Arrow keys switch cameras only when the list is closed, so they do nothing in grid mode.
        if (expandedSlot >= 0 && !showPresetList) {
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
                int n = CameraManager.getCameras().size();
                // Wraps around both ends. With 3 cameras, left from slot 0 gives (0 - 1 + 3) % 3 =
                // 2, and right from slot 2 gives 0.
                if (n > 1) { expandedSlot = keyCode == GLFW.GLFW_KEY_LEFT ? (expandedSlot - 1 + n) % n : (expandedSlot + 1) % n; playClick(true); }
                return true;
            }
        }
        // Esc and J close one layer per press: the preset list first, then the enlarged view, and
        // only then the whole screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_J) {
            if (showPresetList) { showPresetList = false; presetScroll = 0; playClick(false); }
            else if (expandedSlot >= 0) { expandedSlot = -1; playClick(false); }
            else { playClick(false); class_310.method_1551().method_1507(null); }
            return true;
        }
        // Unhandled keys go to the base class.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (showSaveDialog) {
            // Characters below 32 are ignored, and input past 32 characters is dropped silently.
            if (saveName.length() < 32 && chr >= 32) {
                saveName += chr; saveError = "";
            }
            return true;
        }
        if (chatFocused) {
            // Same filter with a 256-character cap for chat.
            if (chatInput.length() < 256 && chr >= 32) chatInput += chr;
            return true;
        }
        // Characters arrive here only when neither the dialog nor the chat field wants them.
        return super.method_25400(chr, modifiers);
    }

    // ── Scroll ────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scroll wiadomosci czatu
        if (showChat && !showPresetList) {
            // The chat scrolls only when the wheel is over the panel and the preset list is
            // closed.
            int cw = effectiveChatW();
            if (mouseX >= MARGIN && mouseX < MARGIN + cw
             && mouseY >= MARGIN + HEADER + GAP && mouseY < field_22790 - MARGIN) {
                // Three lines per notch; a positive amount (usually wheel up) raises chatScroll,
                // moving towards older lines.
                chatScroll = Math.max(0, (int) (chatScroll + verticalAmount * 3));
                return true;
            }
        }
        // While the list is open it takes every wheel event, wherever the pointer is.
        if (showPresetList) {
            int n        = CameraPresetManager.count();
            int maxScroll = Math.max(0, n - LIST_MAX_ROWS);
            // One row per notch; a positive amount moves towards the top. Example: 12 presets
            // allow 0 to 4, so scroll 4 plus a negative notch stays 4.
            presetScroll  = (int) Math.max(0, Math.min(maxScroll, presetScroll - verticalAmount));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    // ── Drag (FOV slider) ────────────────────────────────────────────────────

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Each drag event recomputes the FOV from the mouse X; Y is ignored.
        if (draggingFov && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            updateFovFromMouse(mouseX);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Releasing the left button ends a drag; other releases go to the base class.
        if (draggingFov && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) { draggingFov = false; return true; }
        return super.method_25406(mouseX, mouseY, button);
    }

    // ── Klik myszy ────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; other buttons pass straight through.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.method_25402(mouseX, mouseY, button);

        // Dialog zapisu
        if (showSaveDialog) {
            // Clicks on OK or Cancel act; any other click is swallowed while the dialog is open.
            if (hit(mouseX, mouseY, saveDlgOkRect())) { doSaveNewPreset(); return true; }
            if (hit(mouseX, mouseY, saveDlgCancelRect())) {
                showSaveDialog = false; saveName = ""; saveError = ""; playClick(false); return true;
            }
            return true;
        }

        // ── FOV slider drag start / klik ─────────────────────────────────
        if (!showPresetList) {
            // The slider is checked before anything else but only while the list is closed; in the
            // enlarged view it still gets first chance at clicks.
            int[] tr = fovTrackRect();
            // Rozszerzamy trafiony obszar o label z lewej i wartość z prawej
            int labelW = field_22793.method_1727("FOV:") + GAP;
            int valW   = field_22793.method_1727("99°") + GAP * 2;
            int hitX1  = tr[0] - labelW;
            int hitX2  = tr[0] + tr[2] + valW;
            // The hit band covers the "FOV:" label on the left and the value on the right, and 4
            // px above and below the track.
            if (mouseX >= hitX1 && mouseX < hitX2
             && mouseY >= tr[1] - 4 && mouseY < tr[1] + tr[3] + 4) {
                draggingFov = true;
                // Ustaw wartosc natychmiast od klikniecia
                updateFovFromMouse(Math.max(tr[0], Math.min(tr[0] + tr[2], mouseX)));
                return true;
            }
        }

        // Lista zestawow
        if (showPresetList) {
            // Zapisz nowy zestaw
            if (hit(mouseX, mouseY, saveBtnRect())) { openSaveDialog(); return true; }

            // The save button lies inside the panel, so it is tested first.
            int[] p = listPanelRect();
            List<CameraPresetManager.Preset> presets = CameraPresetManager.getPresets();
            int n = presets.size();

            // Inside the panel, a click finds its row by Y among the eight visible rows; a click
            // in the title or blank space is consumed without action.
            if (mouseX >= p[0] && mouseX < p[0] + p[2] && mouseY >= p[1] && mouseY < p[1] + p[3]) {
                int contentY = listContentY();
                int visStart = presetScroll;
                int visEnd   = Math.min(n, visStart + LIST_MAX_ROWS);

                for (int row = visStart; row < visEnd; ++row) {
                    int ry = contentY + (row - visStart) * LIST_ROW_H;
                    // Each row covers a band of LIST_ROW_H starting at listContentY.
                    if (mouseY < ry || mouseY >= ry + LIST_ROW_H) continue;

                    int delX = p[0] + p[2] - LIST_DEL_W - 2;
                    int delY = ry + 3, delW = LIST_DEL_W - 2, delH = LIST_ROW_H - 6;

                    // Delete needs a hit inside the button box itself, 3 px inside the row
                    // vertically.
                    if (mouseX >= delX && mouseX < delX + delW && mouseY >= delY && mouseY < delY + delH) {
                        CameraPresetManager.delete(row);
                        int newN = CameraPresetManager.count();
                        // Re-clamps the scroll after the list shrinks. Example: 10 presets
                        // scrolled to 2, delete one: 9 left, limit 1, scroll becomes 1.
                        presetScroll = Math.max(0, Math.min(presetScroll, Math.max(0, newN - LIST_MAX_ROWS)));
                        playClick(false);
                        return true;
                    }

                    // Klik w wiersz — zaladuj wybrany zestaw
                    CameraPresetManager.load(row);
                    // After loading, the list closes and its scroll resets.
                    showPresetList = false;
                    presetScroll   = 0;
                    playClick(true);
                    class_310 mc = class_310.method_1551();
                    // The name and camera count come from the list fetched before load was called.
                    if (mc.field_1724 != null)
                        mc.field_1724.method_7353(class_2561.method_43470(
                            "§aZaladowano zestaw §b" + presets.get(row).name +
                            " §8(" + presets.get(row).cameras.size() + " kamer)"), true);
                    return true;
                }

                // Consumed so the click does not reach the grid under the panel.
                return true; // klik wewnatrz listy ale poza wierszami
            }

            // A click outside the panel only closes the list, including on header buttons such as
            // Zestawy itself.
            showPresetList = false; presetScroll = 0; playClick(false); return true;
        }

        // Widok powiekszony
        if (expandedSlot >= 0) {
            // In the enlarged view only the arrows and the back button react; every other left
            // click is consumed.
            int n = CameraManager.getCameras().size();
            if (n > 1) {
                if (hit(mouseX, mouseY, expandArrowRect(false))) {
                    expandedSlot = (expandedSlot - 1 + n) % n; playClick(true); return true;
                }
                if (hit(mouseX, mouseY, expandArrowRect(true))) {
                    expandedSlot = (expandedSlot + 1) % n; playClick(true); return true;
                }
            }
            int[] btn = btnRect();
            if (mouseX >= btn[0] && mouseX < btn[0] + btn[2]
             && mouseY >= btn[1] && mouseY < btn[1] + btn[3]) {
                expandedSlot = -1; playClick(false);
            }
            // The clear, chat, teleport and Zestawy buttons are not reachable here because the
            // click never gets further.
            return true;
        }

        // Przycisk "Usuń kamery" (drugie klikniecie potwierdza)
        int[] clr = clearBtnRect();
        // The first click arms the button; a second one within 3 s removes the cameras.
        if (clr != null && mouseX >= clr[0] && mouseX < clr[0] + clr[2]
         && mouseY >= clr[1] && mouseY < clr[1] + clr[3]) {
            // The count is read before clearing so the message can report it.
            if (clearArmed()) {
                int cnt = CameraManager.count();
                CameraManager.clear();
                // Alongside the cameras, the position remembered by clearLastLoadedPos is dropped.
                CameraPresetManager.clearLastLoadedPos();
                clearConfirmAt = 0;
                // Disarms and returns to the grid so no stale slot remains.
                expandedSlot   = -1;
                playClick(false);
                class_310 mc = class_310.method_1551();
                if (mc.field_1724 != null)
                    mc.field_1724.method_7353(class_2561.method_43470(
                        "§eUsunieto wszystkie kamery (" + cnt + ").")
                        .method_27692(class_124.field_1054), true);
            } else {
                // Stores the time, which starts the 3 s confirm window.
                clearConfirmAt = System.currentTimeMillis();
                playClick(true);
            }
            return true;
        }

        // Przycisk "CHAT"
        int[] cb = chatBtnRect();
        if (mouseX >= cb[0] && mouseX < cb[0] + cb[2]
         && mouseY >= cb[1] && mouseY < cb[1] + cb[3]) {
            // Hiding the chat also drops its focus and returns it to the newest lines.
            showChat = !showChat;
            if (!showChat) { chatScroll = 0; chatFocused = false; }
            playClick(showChat);
            return true;
        }

        // Klik wewnątrz panelu czatu — focus na pole tekstowe tylko gdy trafione
        if (showChat) {
            int cw = effectiveChatW();
            if (mouseX >= MARGIN && mouseX < MARGIN + cw
             && mouseY >= MARGIN + HEADER + GAP && mouseY < field_22790 - MARGIN) {
                int[] ir = chatInputRect();
                // A click anywhere in the panel is consumed and sets focus only when it lands on
                // the input field; elsewhere in the panel it removes focus.
                chatFocused = ir != null
                    && mouseX >= ir[0] && mouseX < ir[0] + ir[2]
                    && mouseY >= ir[1] && mouseY < ir[1] + ir[3];
                return true;
            }
        }

        // Przycisk "Teleportuj"
        int[] tb = teleportBtnRect();
        // Teleporting requires both the button (cameras present) and a target.
        if (tb != null && mouseX >= tb[0] && mouseX < tb[0] + tb[2]
         && mouseY >= tb[1] && mouseY < tb[1] + tb[3]) {
            // With no target the click is consumed and nothing else happens.
            class_243 target = CameraPresetManager.getTeleportTarget();
            if (target != null) {
                class_310 mc = class_310.method_1551();
                if (mc.method_1562() != null) {
                    // The flag is set before the tp text is sent, only when method_1562 gives a
                    // connection.
                    SpectatorModule.reopenMonitorAfterTp = true;
                    // Coordinates are floored to whole numbers, e.g. (12.7, 64.0, -3.2) becomes
                    // "tp 12 64 -4".
                    mc.method_1562().method_45730(String.format("tp %d %d %d",
                        (long)Math.floor(target.field_1352),
                        (long)Math.floor(target.field_1351),
                        (long)Math.floor(target.field_1350)));
                }
                playClick(true);
                // The screen closes whenever a target exists, even if nothing could be sent.
                mc.method_1507(null); // zamknij ekran po wysłaniu /tp
            }
            return true;
        }

        // Przycisk "Zestawy"
        int[] sb = setsBtnRect();
        if (mouseX >= sb[0] && mouseX < sb[0] + sb[2]
         && mouseY >= sb[1] && mouseY < sb[1] + sb[3]) {
            // Opening or closing the list always starts it at the top.
            showPresetList = !showPresetList;
            presetScroll   = 0;
            playClick(showPresetList);
            return true;
        }

        // Klik w komorke siatki
        if (hoveredCell >= 0) {
            // hoveredCell comes from the last drawn frame and the camera list may have shrunk
            // since, hence the size check.
            List<PlacedCamera> cams = CameraManager.getCameras();
            if (hoveredCell < cams.size()) {
                // The chat is not drawn in the enlarged view, so its field loses focus.
                expandedSlot = hoveredCell; chatFocused = false; playClick(true); return true;
            }
        }

        // Clicks that match nothing go to the base class.
        return super.method_25402(mouseX, mouseY, button);
    }
}
