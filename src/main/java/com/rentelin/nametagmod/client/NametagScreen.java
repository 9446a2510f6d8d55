package com.rentelin.nametagmod.client;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.ModConfig;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;
import com.rentelin.nametagmod.Updater;
import com.rentelin.nametagmod.modules.Module;
import com.rentelin.nametagmod.modules.ModuleRegistry;

import dev.syriria.SettingsScreen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class NametagScreen extends class_437 {

    // ---- spacing constants ----
    private static final int PANEL_WIDTH = 216;
    private static final int MARGIN = 10;       // gap between panel and screen edge
    private static final int PAD = 10;          // inner padding
    private static final int BTN_H = 20;
    private static final int ROW_GAP = 6;
    private static final int HEADER_H = 24;

    private static final int COL_PANEL = 0xF0141821;   // panel background
    private static final int COL_HEADER = 0xFF2A1B3D;  // header strip
    private static final int COL_ACCENT = 0xFF8A5CFF;  // accent line
    private static final int COL_OUTLINE = 0xFF3A3050; // panel outline
    private static final int COL_SAVE = 0xFF55E08A;    // save button accent

    /**
     * The 12-pixel shift makes room for the update notice that render draws at y 10 above the
     * panel. init captures this value, so a change in Updater.outdated needs a rebuild, which the
     * tick handler triggers.
     */
    private static int topOffset() { return Updater.outdated ? 12 : 0; }

    private static final String MOD_VERSION = FabricLoader.getInstance()
            .getModContainer("nametagmod")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("?");

    public NametagScreen() {
        super(class_2561.method_43470("Extreme Plus"));
    }

    private int panelLeft() {
        return this.field_22789 - PANEL_WIDTH - MARGIN;
    }

    private class_342 rangeBox; // null while waiting for the stream
    private boolean streamerWaiting;
    private boolean lastOutdated;
    // whether permissions were active at the last init, so tick rebuilds once they change
    private boolean lastActive;
    // panel bounds, computed in init and used by render
    private int panelTop, panelBottom;
    // section frame bounds
    private int frameX, frameW, frameTop, frameBottom;
    // label Y-positions, computed in init and used by render
    private int sectionTitleY, rangeLabelY, footerY, lockMsgY;
    // ---- scrollable list of extra buttons (module O-menu, MOD settings, modules) ----
    private final List<ShinyButton> scrollBtns = new ArrayList<>();
    /**
     * step is the row pitch, button height plus gap (26). scrollRows is the index of the first
     * visible row and is kept across rebuilds, so init clamps it again.
     */
    private int listTop, viewportRows, totalRows, scrollRows, step;
    private boolean scrollActive;

    @Override
    protected void method_25426() {
        // Reset before the inactive early return, so tick's comparison starts from a known state
        // and does not rebuild on every tick.
        streamerWaiting = false;
        lastOutdated = Updater.outdated;
        lastActive = Permissions.isActive();
        panelTop = MARGIN + topOffset();
        int left = panelLeft() + PAD;
        int innerW = PANEL_WIDTH - PAD * 2;

        // Without active permissions no widgets are added and the scroll fields keep their old
        // values; render also returns before it reads them.
        if (!Permissions.isActive()) {
            // permissions loading or offline: only the message panel is drawn
            this.panelBottom = panelTop + HEADER_H + 44;
            return;
        }

        // ---- "nicks over heads" section; a streamer is locked until their stream is live ----
        boolean localStreamer = Permissions.streamer;
        // The tick handler recomputes this same condition. The two must stay identical, or the
        // screen rebuilds on every tick.
        boolean nicksLocked = localStreamer && !Streamer.localLive();
        streamerWaiting = nicksLocked;
        // Cleared here so that closing the screen while locked never saves a range from an earlier
        // layout.
        rangeBox = null;

        this.frameX = panelLeft() + PAD - 4;
        this.frameW = PANEL_WIDTH - (PAD - 4) * 2;
        this.frameTop = panelTop + HEADER_H + PAD - 2;
        int ix = frameX + 6,
            iw = frameW - 12;
        int rowY = frameTop + 5;
        this.sectionTitleY = rowY;
        rowY += this.field_22793.field_2000 + 4 + 1;
        int sectionBottom;
        if (nicksLocked) {
            this.lockMsgY = rowY;
            rowY += this.field_22793.field_2000 * 2 + 6;
            method_37063(new ShinyButton(ix, rowY, iw, BTN_H,
                    class_2561.method_43470("Odśwież"), Streamer::pollNow) // poll the stream state now
                    .accent(0xFFFF6060));
            rowY += BTN_H;
            sectionBottom = rowY + 6;
        } else {
            // mode button cycles through ModConfig.Mode
            ShinyButton[] modeRef = new ShinyButton[1];
            modeRef[0] = new ShinyButton(ix, rowY, iw, BTN_H, modeLabel(), () -> {
                ModConfig.Mode oldMode = ModConfig.mode;
                ModConfig.cycleMode();
                modeRef[0].method_25355(modeLabel());
                AuditLog.log("Mode changed: " + oldMode + " -> " + ModConfig.mode);
            });
            method_37063(modeRef[0]);
            rowY += BTN_H + ROW_GAP;

            // range editbox, capped by perm
            this.rangeLabelY = rowY;
            rowY += this.field_22793.field_2000 + 2;
            this.rangeBox = new class_342(this.field_22793, ix, rowY, iw, BTN_H, class_2561.method_43470("Zasieg"));
            rangeBox.method_1880(4);
            // the field starts with the value capped by the permission
            rangeBox.method_1852(String.valueOf(Permissions.cap(ModConfig.range)));
            method_37063(rangeBox);
            rowY += BTN_H + ROW_GAP;

            // Saving closes the screen; the range is actually stored in the close handler.
            method_37063(new ShinyButton(ix, rowY, iw, BTN_H, class_2561.method_43470("Zapisz"), this::method_25419)
                    .accent(COL_SAVE));
            rowY += BTN_H;
            sectionBottom = rowY + 6;  // bottom padding of section
        }
        this.frameBottom = sectionBottom;

        // ---- everything below the section is one list that scrolls as a whole ----
        scrollBtns.clear();
        // All list buttons are created at listTop because ly never advances. layoutScroll later
        // sets each visible button's Y and hides the rest.
        listTop = sectionBottom + PAD - 2;
        step = BTN_H + ROW_GAP;
        int ly = listTop;
        // every enabled module with an oMenuButton() gets a button
        for (Module m : ModuleRegistry.all()) {
            if (!m.isEnabled()) continue;
            Module.OMenuButton ob = m.oMenuButton();
            if (ob == null) continue;
            ShinyButton b = new ShinyButton(left, ly, innerW, BTN_H,
                    class_2561.method_43470(ob.label), ob.onClick).accent(0xFF44AAFF);
            method_37063(b);
            scrollBtns.add(b);
        }

        if (Permissions.mod) {
            ShinyButton b = new ShinyButton(left, ly, innerW, BTN_H, class_2561.method_43470("Ustawienia MOD"),
                    () -> this.field_22787.method_1507(new SettingsScreen())).accent(0xFFFFB454);
            method_37063(b);
            scrollBtns.add(b);
        }
        if (Permissions.admin) {
            ShinyButton b = new ShinyButton(left, ly, innerW, BTN_H, class_2561.method_43470("Moduły"),
                    () -> this.field_22787.method_1507(new ModulesScreen(this))).accent(0xFFB266FF);
            method_37063(b);
            scrollBtns.add(b);
        }

        totalRows = scrollBtns.size();
        // footer height: base spacing plus each footer line shown
        int notes = 2;
        if (!Permissions.listed) notes += this.field_22793.field_2000 + 2;
        if (Permissions.nadzor) notes += (this.field_22793.field_2000 + 1) * 2 + 2;
        if (Streamer.localLive()) notes += this.field_22793.field_2000 + 2;
        // Vertical space left for the list: screen bottom minus margin, footer and padding,
        // measured from listTop.
        int availH = (this.field_22790 - MARGIN) - (notes + PAD) - listTop;
        // Adding ROW_GAP accounts for the last row having no trailing gap. Example: availH 72
        // gives (72+6)/26 = 3 rows, which take 3*26-6 = 72 pixels.
        int fitRows = step > 0 ? (availH + ROW_GAP) / step : totalRows;
        // At least one row is always shown, even on a very short screen, so the list may overflow
        // the panel there.
        if (fitRows < 1) fitRows = 1;
        scrollActive = totalRows > fitRows;
        viewportRows = scrollActive ? fitRows : totalRows;
        // keep the scroll position within range
        int maxScroll = Math.max(0, totalRows - viewportRows);
        if (scrollRows > maxScroll) scrollRows = maxScroll;
        if (scrollRows < 0) scrollRows = 0;
        int visListH = viewportRows > 0 ? viewportRows * step - ROW_GAP : 0;
        // With no list rows the footer starts straight at listTop, with no extra padding.
        footerY = listTop + (viewportRows > 0 ? visListH + PAD - 2 : 0);
        panelBottom = footerY + notes + PAD - ROW_GAP;
        layoutScroll();
    }

    /** Shows only the rows inside the viewport and positions them; hidden rows are also made inactive. */
    private void layoutScroll() {
        for (int i = 0; i < scrollBtns.size(); i++) {
            ShinyButton b = scrollBtns.get(i);
            boolean vis = i >= scrollRows && i < scrollRows + viewportRows;
            b.field_22764 = vis;
            b.field_22763 = vis;
            if (vis) b.method_46419(listTop + (i - scrollRows) * step);
        }
    }

    /** Scrolls the button list by one row per wheel step while the mouse is over the list area. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events are consumed only inside the panel's list area while scrolling is possible;
        // everything else goes to the default handling.
        if (scrollActive) {
            int px = panelLeft();
            if (mouseX >= px && mouseX <= px + PANEL_WIDTH && mouseY >= listTop && mouseY <= panelBottom) {
                int maxScroll = Math.max(0, totalRows - viewportRows);
                // Only the sign of the wheel delta counts, so one notch moves exactly one row
                // however large the delta is. Scrolling up (positive) moves toward row 0.
                int ns = scrollRows - (int) Math.signum(scrollY);
                if (ns < 0) ns = 0;
                if (ns > maxScroll) ns = maxScroll;
                if (ns != scrollRows) { scrollRows = ns; layoutScroll(); }
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    private class_2561 modeLabel() {
        // The switch has no default branch, so adding a value to ModConfig.Mode breaks compilation
        // until a label is added here.
        String s = switch (ModConfig.mode) {
            case OFF -> "OFF";
            case ON -> "ON";
            case HEAD -> "HEAD";
            case HEAD_NICK -> "HEAD+NICK";
        };
        return class_2561.method_43470("Tryb: " + s);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // panel background, header strip, accent line and outline
        int x = panelLeft();
        int top = panelTop;
        int bottom = panelBottom;
        graphics.method_25294(x, top, x + PANEL_WIDTH, bottom, COL_PANEL);
        graphics.method_25294(x, top, x + PANEL_WIDTH, top + HEADER_H, COL_HEADER);
        graphics.method_25294(x, top + HEADER_H, x + PANEL_WIDTH, top + HEADER_H + 1, COL_ACCENT);
        graphics.method_49601(x, top, PANEL_WIDTH, bottom - top, COL_OUTLINE);
        if (Updater.outdated) {
            String note;
            int noteColor;
            // the dev channel notice takes priority over the stable ones
            if (Updater.devChannel) {
                note = "Wersja testowa (DEV) " + Updater.toVersion + ": zrestartuj grę";
                noteColor = 0xFFB266FF;
            } else if (Updater.mandatory) {
                note = "Wymagana aktualizacja: " + Updater.toVersion + " (zrestartuj grę)";
                noteColor = 0xFFFF5050;
            } else {
                note = "Aktualizacja " + Updater.toVersion + ": zainstaluje się po restarcie";
                noteColor = 0xFFFFC24A;
            }
            // This is drawn at a fixed y of 10, inside the 12-pixel gap that topOffset opens above
            // the panel.
            graphics.method_51433(this.field_22793, note, x + 2, 10, noteColor, false);
        }
        graphics.method_51433(this.field_22793, "§l" + this.field_22785.getString(), x + PAD, top + 8, 0xFFFFFFFF, false);
        String ver = "v" + MOD_VERSION;
        graphics.method_51433(this.field_22793, ver, x + PANEL_WIDTH - this.field_22793.method_1727(ver) - PAD, top + 8,
                0xFFB9A6E6, false);

        // Must match init's early return: when inactive no section fields were computed, so
        // nothing past this block may be drawn.
        if (!Permissions.isActive()) {
            String msg = Permissions.state == Permissions.State.LOADING
                    ? "Sprawdzam uprawnienia..." : "Brak dostepu do internetu";
            String sub = Permissions.state == Permissions.State.LOADING
                    ? "poczekaj chwile" : "mod nieaktywny - lista niedostepna";
            graphics.method_51433(this.field_22793, msg, x + PAD, top + HEADER_H + PAD, 0xFFFF6060, false);
            graphics.method_51433(this.field_22793, sub, x + PAD, top + HEADER_H + 24, 0xFFAAAAAA, false);
            super.method_25394(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // tło sekcji — rysujemy TUTAJ, po fill panela, nie w init
        boolean locked = streamerWaiting;
        // reddish frame while locked
        graphics.method_25294(frameX, frameTop, frameX + frameW, frameBottom,
                locked ? 0x55300808 : 0x40000000);
        graphics.method_49601(frameX, frameTop, frameW, frameBottom - frameTop,
                locked ? 0x80FF6060 : 0x808A5CFF);
        graphics.method_51433(this.field_22793, "§7§oNicki nad głowami", frameX + 6,
                sectionTitleY, locked ? 0xFFBF8F8F : 0xFF9A8FBF, false);
        if (locked) {
            graphics.method_51433(this.field_22793, "§cCzekanie na transmisję...", frameX + 6,
                    lockMsgY, 0xFFFF6060, false);
            graphics.method_51433(this.field_22793, "§7Włącz stream, potem Odśwież", frameX + 6,
                    lockMsgY + this.field_22793.field_2000 + 1, 0xFFAAAAAA, false);
        } else {
            graphics.method_51439(this.field_22793,
                    class_2561.method_43470("§7Zasięg (kratki, max " + Permissions.maxRange + "):"),
                    frameX + 6, rangeLabelY, 0xFFCCCCCC, false);
        }

        int fy = footerY;
        if (!Permissions.listed) {
            graphics.method_51433(this.field_22793, "§cNie ma cię na liście (limit " + Permissions.maxRange + ")",
                    x + PAD, fy, 0xFFFF6060, false);
            fy += this.field_22793.field_2000 + 2;
        }
        if (Permissions.nadzor) {
            // two lines: the warning and who enabled it
            String by = (Permissions.nadzorBy == null || Permissions.nadzorBy.isEmpty())
                    ? "administrację" : Permissions.nadzorBy;
            graphics.method_51433(this.field_22793, "§6⚠ Jesteś pod nadzorem", x + PAD, fy, 0xFFFF9C3C, false);
            fy += this.field_22793.field_2000 + 1;
            graphics.method_51433(this.field_22793, "§7włączył: §f" + by, x + PAD, fy, 0xFFCCCCCC, false);
            fy += this.field_22793.field_2000 + 2;
        }
        if (Streamer.localLive()) {
            graphics.method_51433(this.field_22793, "§d● Jesteś na żywo", x + PAD, fy, 0xFFC050FF, false);
        }
        // scrollbar, only when the list does not fit
        if (scrollActive) {
            int sbX = x + PANEL_WIDTH - 5;
            int sbTop = listTop;
            // The track height equals the visible list height: viewportRows rows minus the
            // trailing gap.
            int sbBot = listTop + viewportRows * step - ROW_GAP;
            graphics.method_25294(sbX, sbTop, sbX + 2, sbBot, 0x40FFFFFF); // background
            int track = sbBot - sbTop;
            // The thumb is proportional to the visible share, with a minimum of 12 pixels.
            // Example: 3 of 6 rows gives a track of 72, a thumb of 36, and a maxScroll of 3. With
            // scrollRows 1 the thumb sits 36*1/3 = 12 pixels below the track top.
            int thumbH = Math.max(12, track * viewportRows / Math.max(1, totalRows));
            // The floor of 1 guards the division, although with scrolling active maxScroll is
            // already at least 1.
            int maxScroll = Math.max(1, totalRows - viewportRows);
            int thumbY = sbTop + (track - thumbH) * scrollRows / maxScroll;
            graphics.method_25294(sbX, thumbY, sbX + 2, thumbY + thumbH, COL_ACCENT); // thumb
        }
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    // no dimmed background behind the menu
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void method_25419() {
        // online: zapisz range (kapnięty permem). Offline/loading: nic się zapisać nie da, zamknij.
        if (Permissions.isActive() && rangeBox != null) {
            try {
                int r = Integer.parseInt(rangeBox.method_1882().trim());
                // The entered value is clamped to 0 through maxRange. A non-numeric entry,
                // including an empty one, leaves the range untouched.
                r = Math.max(0, Math.min(r, Permissions.maxRange));
                // Only a real change is stored and logged, so closing without edits writes no
                // audit entry.
                if (r != ModConfig.range) {
                    int oldRange = ModConfig.range;
                    ModConfig.range = r;
                    AuditLog.log("Range changed: " + oldRange + " -> " + r + " blocks (cap " + Permissions.maxRange + ")");
                }
            } catch (NumberFormatException ignored) {
                // zły wpis -> nie zapisujemy, zakres bez zmian
            }
        }
        super.method_25419();
    }

    @Override
    public void method_25393() {
        // rebuild when permissions, the streamer lock or the update notice change while the menu is open
        boolean nowWaiting = Permissions.isActive() && Permissions.streamer && !Streamer.localLive();
        // Rebuilding resets streamerWaiting, lastOutdated and lastActive through init, so the
        // condition clears after a single rebuild.
        if (nowWaiting != streamerWaiting || Updater.outdated != lastOutdated
                || Permissions.isActive() != lastActive) {
            this.method_41843(); // geometria + przyciski zależą od stanu
        }
    }

    @Override
    public boolean method_25421() {
        return false; // SP: świat nadal działa pod menu
    }
}
