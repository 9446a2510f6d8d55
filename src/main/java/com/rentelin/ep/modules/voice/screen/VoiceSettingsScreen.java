/*
 * Builds a dark settings panel for voice chat. It has a left frame of toggles, a right frame with
 * sliders, a microphone meter and two device pickers, and a full-width frame listing nearby
 * players that have the mod, each with a volume slider and a Reset button. Setup computes the
 * frame geometry, creates the widgets and fills the player list. Each frame draws the panel, then
 * the registered widgets, then the clipped player list and status line, and last any open device
 * list. Controls write straight into the shared VoiceConfig instance, and mouse input goes first
 * to an open device list, then to the player list, then to the rest of the screen.
 */
package com.rentelin.ep.modules.voice.screen;

import com.rentelin.ep.modules.voice.VoiceCapture;
import com.rentelin.ep.modules.voice.VoiceConfig;
import com.rentelin.ep.modules.voice.VoiceModule;
import com.rentelin.ep.modules.voice.VoicePlayback;
import com.rentelin.ep.modules.voice.VoiceServerGate;
import com.rentelin.ep.modules.voice.VoiceState;
import com.rentelin.nametagmod.Streamer;
import com.rentelin.nametagmod.client.ShinyButton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_3959;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_640;
import net.minecraft.class_7532;

/**
 * Ciemny panel konfiguracji VoiceChat: sekcje "Mówienie" / "Głośność" / "Audio graczy"
 * oraz widoczna lista graczy z modem w pobliżu z przyciskiem Reset.
 * Korzysta z transparentnych Shiny* + stałych prawych komponentów (slider/dropdown/mictest).
 */
public final class VoiceSettingsScreen extends class_437 {

    /**
     * Panel width in pixels. Both top frames come out 211 px wide (446 minus three 8 px gaps,
     * split in two), and the player frame spans 430 px.
     */
    private static final int PW = 446;
    /**
     * ARGB colours. The panel fill is nearly opaque (alpha 0xF0), while the frame outline reuses
     * the accent hue at half alpha.
     */
    private static final int COL_PANEL   = 0xF0141821;
    private static final int COL_HEADER  = 0xFF2A1B3D;
    private static final int COL_ACCENT  = 0xFF8A5CFF;
    private static final int COL_OUTLINE = 0xFF3A3050;
    private static final int COL_FRAME   = 0x808A5CFF;
    /**
     * Resolved once when the class loads, from the Fabric loader's metadata for mod id
     * "nametagmod". If no such mod is loaded, the header shows "v?".
     */
    private static final String MOD_VERSION = FabricLoader.getInstance()
            .getModContainer("nametagmod")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("?");

    /**
     * Screen reopened by the close method.
     */
    private final class_437 parent;

    /**
     * Panel origin and height, computed in setup. Every frame, list and button coordinate is
     * derived from these.
     */
    private int px, py, panelH;
    // 3 ramki: obok siebie (Mówienie/Głośność), Audio graczy poniżej
    private int frA_x, frA_y, frA_w, frA_h;
    private int frB_x, frB_y, frB_w, frB_h;
    private int frC_x, frC_y, frC_w, frC_h;     // Audio graczy
    /**
     * statusY sits 8 px below the player frame. backY is 26 px above the panel bottom, so the 20
     * px back button leaves a 6 px margin.
     */
    private int statusY, backY;

    /**
     * Device names shown by the input picker. Index 0 is the inserted system-default placeholder,
     * which maps to a null device name in the config.
     */
    private List<String> inputDevices = new ArrayList<>();
    /**
     * Kept in step with the dropdown's selection by its callback.
     */
    private int inputDeviceIdx = 0;
    private List<String> outputDevices = new ArrayList<>();
    private int outputDeviceIdx = 0;
    // dropdown rozwijany jako warstwa — widget zwija się do przycisku,
    // a lista wysuwa PONAD nim, więc nie rozpycha żadnej ramki
    private DeviceDropdown openDropdown = null;

    /**
     * One entry per visible nearby player, sorted by distance and then nick. It is rebuilt only
     * during setup, so players who come into view later appear only after the screen is set up
     * again.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Row pitch of the player list. It sets row positions and the scroll extent, and one
     * mouse-wheel notch scrolls by exactly one row.
     */
    private int rowH = 24;

    /**
     * Keeps the screen to return to and uses "VoiceChat" as the title text.
     */
    public VoiceSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("VoiceChat"));
        this.parent = parent;
    }

    /**
     * Setup: enables the mic preview, loads device lists, computes the whole layout, then adds the
     * toggles, sliders, pickers, player rows and back button in that order.
     */
    @Override
    protected void method_25426() {
        VoiceConfig c = VoiceConfig.get();
        // The mic preview is turned on while the screen is open. The close method turns it off and
        // saves; a screen replaced another way turns it off on removal.
        c.micPreview = true; // włącz mic test gdy otwarte settings
        // Starts capture if it exists but is stopped, so the meter has a live level while the
        // panel is open.
        ensureCaptureForPreview();
        // Widgets are recreated on every setup, so any reference to a previously opened dropdown
        // is dropped.
        openDropdown = null;
        // urządzenia
        inputDevices = VoiceCapture.listInputDevices();
        inputDevices.add(0, "<systemowe default>");
        // A saved device name that is no longer listed falls back to index 0, the system default.
        inputDeviceIdx = currentDeviceIdx(inputDevices, c.inputDeviceName);
        outputDevices = VoicePlayback.listOutputDevices();
        outputDevices.add(0, "<systemowe default>");
        outputDeviceIdx = currentDeviceIdx(outputDevices, c.outputDeviceName);

        // --- geometria (dwie ramki obok siebie u góry + szeroka Audio graczy) ---
        int topRowH = 166;                                       // Mówienie i Głośność
        int audioH  = 112;                                       // Audio graczy
        // Total height adds header, top row, gaps, player frame, status and back-button rows:
        // 30+166+8+112+8+24+6+22+8 = 384 px.
        panelH = 30 + topRowH + 8 + audioH + 8 + 24 + 6 + 22 + 8;
        px = (this.field_22789 - PW) / 2;
        // The panel is centred vertically but never starts above y = 10. On a window shorter than
        // 404 px it runs past the bottom edge.
        py = Math.max(10, (this.field_22790 - panelH) / 2);
        int innerX = px + 8;
        int colW = 211;
        int topY = py + 30;
        // Frame A is the left column, frame B the right column (8 px further right), and frame C
        // the full-width player frame under both.
        frA_x = innerX;                frA_y = topY; frA_w = colW; frA_h = topRowH;   // Mówienie
        frB_x = innerX + colW + 8;     frB_y = topY; frB_w = (px + PW - 8) - frB_x; frB_h = topRowH; // Głośność
        frC_x = innerX;                frC_y = topY + topRowH + 8; frC_w = PW - 16; frC_h = audioH;  // Audio graczy (pełna szerokość)
        statusY = frC_y + frC_h + 8;
        backY = py + panelH - 26;

        // obszar listy graczy wewnątrz ramki Audio graczy
        listTop = frC_y + 18;
        // The visible list area is 112 - 18 - 6 = 88 px tall, enough for three full 24 px rows.
        listBot = frC_y + frC_h - 6;

        // --- LEWA kolumna: toggle'e ---
        int tx = frA_x + 6, tw = frA_w - 12, ty = frA_y + 18;
        // Flips the master switch and starts or stops every voice component to match. The toggle
        // helper then saves and relabels.
        method_37063(toggle(tx, ty, tw, "Voicechat", () -> c.enabled, () -> {
            c.enabled = !c.enabled;
            if (c.enabled) VoiceModule.INSTANCE.startAll(); else VoiceModule.INSTANCE.stopAll();
        }, 0xFF55E08A)); ty += 22;
        // Shows the live capture state rather than a config field. With no capture object, the
        // click does nothing and the label stays ON.
        method_37063(toggle(tx, ty, tw, "Mikrofon", VoiceSettingsScreen::micOn, () -> {
            VoiceCapture cap = VoiceModule.INSTANCE.capture();
            if (cap != null) cap.setMicEnabled(!cap.isMicEnabled());
        }, 0xFF55E08A)); ty += 22;
        // One-slot array so the click handler can relabel the very button it is passed to before
        // the constructor returns.
        ShinyButton[] modeRef = new ShinyButton[1];
        modeRef[0] = new ShinyButton(tx, ty, tw, 18, modeLabel(), () -> {
            // Alternates between push-to-talk and continuous. Any other mode value becomes PTT.
            c.mode = c.mode == VoiceConfig.Mode.PTT ? VoiceConfig.Mode.CONTINUOUS : VoiceConfig.Mode.PTT;
            VoiceConfig.saveAsync();
            modeRef[0].method_25355(modeLabel());
        }).accent(0xFF44AAFF);
        method_37063(modeRef[0]); ty += 22;
        // Plain config flags. The toggle helper saves after each flip.
        method_37063(toggle(tx, ty, tw, "Stereo 3D", () -> c.stereo, () -> c.stereo = !c.stereo, 0xFF44AAFF)); ty += 22;
        method_37063(toggle(tx, ty, tw, "Efekty środowiskowe", () -> c.audioFx, () -> c.audioFx = !c.audioFx, 0xFFB266FF)); ty += 22;
        method_37063(toggle(tx, ty, tw, "Wyrównaj głośność", () -> c.autoLevel, () -> c.autoLevel = !c.autoLevel, 0xFF44CC88)); ty += 20;

        // --- PRAWA kolumna: slider'y + dropdown'y + mic test ---
        int gx = frB_x + 6, gw = frB_w - 12, gy = frB_y + 18;
        // Each slider starts from the current config value and maps its 0..1 position to its own
        // range.
        method_37063(new VolumeSlider(gx, gy, gw, 18, c.volume)); gy += 22;
        method_37063(new MicGainSlider(gx, gy, gw, 18, c.micGain)); gy += 22;
        method_37063(new HearRangeSlider(gx, gy, gw, 18, c.hearRange)); gy += 22;
        method_37063(new MicTestWidget(gx, gy, gw, 14)); gy += 18;
        // Choosing index 0 stores null, meaning system default. Otherwise the listed name is
        // stored and saved.
        DeviceDropdown inputDropdown = new DeviceDropdown(gx, gy, gw, "Mik: ", inputDevices, inputDeviceIdx, idx -> {
            inputDeviceIdx = idx;
            c.inputDeviceName = idx == 0 ? null : inputDevices.get(idx);
            VoiceConfig.saveAsync();
            VoiceCapture cap = VoiceModule.INSTANCE.capture();
            // Capture is stopped and started again on the chosen device so the change applies at
            // once.
            if (cap != null) { cap.stop(); cap.start(c.inputDeviceName); }
        });
        method_37063(inputDropdown); gy += 22;
        // Output changes are passed to playback directly, with no restart.
        DeviceDropdown outputDropdown = new DeviceDropdown(gx, gy, gw, "Wyj: ", outputDevices, outputDeviceIdx, idx -> {
            outputDeviceIdx = idx;
            c.outputDeviceName = idx == 0 ? null : outputDevices.get(idx);
            VoiceConfig.saveAsync();
            VoicePlayback pb = VoiceModule.INSTANCE.playback();
            if (pb != null) pb.selectOutputDevice(c.outputDeviceName);
        });
        method_37063(outputDropdown);

        // --- widoczna lista graczy z modem ---
        buildEntries();

        // Centred 120 px back button. It calls the close method, which saves and returns to the
        // parent.
        method_37063(class_4185.method_46430(class_2561.method_43470("Wróć"), b -> method_25419())
                .method_46434(px + PW / 2 - 60, backY, 120, 20).method_46431());
    }

    /**
     * Clears and refills the entries, creates each row's slider and Reset button, recomputes the
     * scroll range, then applies the current scroll.
     */
    private void buildEntries() {
        entries.clear();
        rebuildEntries();
        // Sliders start 26 px in to leave room for the 16 px head. Slider width is 430 - 90 = 340
        // px, and the 52 px Reset button after it ends 6 px before the frame edge.
        int sx = frC_x + 26, sw = frC_w - 26 - 8 - 56;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int y = listTop + i * rowH;
            e.slider = new PerPlayerVolumeSlider(sx, y, sw, 18, e.uuid, e.nick);
            // Copied into a final local so each Reset lambda refers to its own row.
            final int idx = i;
            e.resetBtn = class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
                // Gain 1.0 is 100%. The slider position becomes 1/3 after the refresh.
                VoiceConfig.get().setGainFor(entries.get(idx).uuid, 1.0f);
                entries.get(idx).slider.refresh();
            }).method_46434(sx + sw + 6, y, 52, 18).method_46431();
            // rysowane ręcznie w renderPlayerList (z przycięciem), tu tylko jako elementy do interakcji
            method_25429(e.slider);
            method_25429(e.resetBtn);
        }
        // scroll jeśli listy nie mieszczą się
        int listH = entries.size() * rowH;
        // Example: five players give 120 px of rows against an 88 px view, so the list can scroll
        // by up to 32 px.
        int viewH = listBot - listTop;
        listMaxScroll = Math.max(0, listH - viewH);
        // Clamps a kept scroll position if the list got shorter.
        if (listScroll > listMaxScroll) listScroll = listMaxScroll;
        relayoutEntries();
    }

    /**
     * Moves every row's widgets vertically by the current scroll. X positions never change.
     */
    private void relayoutEntries() {
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int y = listTop - listScroll + i * rowH;
            if (e.slider != null) e.slider.method_46419(y);
            if (e.resetBtn != null) e.resetBtn.method_46419(y);
        }
    }

    /**
     * Builds an on/off button. After the action it saves and reads the state again, so label and
     * accent show the real result, not simply the opposite of the old one.
     */
    private ShinyButton toggle(int x, int y, int w, String name,
                               BooleanSupplier get, Runnable act, int onAccent) {
        ShinyButton[] ref = new ShinyButton[1];
        ref[0] = new ShinyButton(x, y, w, 18, toggleLabel(name, get.getAsBoolean()), () -> {
            act.run();
            VoiceConfig.saveAsync();
            boolean on = get.getAsBoolean();
            ref[0].method_25355(toggleLabel(name, on));
            // Grey accent when off.
            ref[0].accent(on ? onAccent : 0xFF55505E);
        }).accent(get.getAsBoolean() ? onAccent : 0xFF55505E);
        return ref[0];
    }

    /**
     * Uses § formatting codes: a green dot and ON when enabled, a grey dot and OFF when not, with
     * the name in white.
     */
    private static class_2561 toggleLabel(String name, boolean on) {
        return class_2561.method_43470((on ? "§a● " : "§7● ") + "§f" + name + (on ? "  §aON" : "  §7OFF"));
    }

    /**
     * A missing capture object counts as mic on.
     */
    private static boolean micOn() {
        VoiceCapture cap = VoiceModule.INSTANCE.capture();
        return cap == null || cap.isMicEnabled();
    }

    /**
     * Reads the config each time, so the label follows the current mode.
     */
    private class_2561 modeLabel() {
        boolean ptt = VoiceConfig.get().mode == VoiceConfig.Mode.PTT;
        return class_2561.method_43470("§b▶ §fTryb: " + (ptt ? "PTT" : "Ciągły"));
    }

    /**
     * Returns the index of an exact name match. For a null or unknown name it returns 0. Example:
     * a saved name at position 2 gives 2.
     */
    private int currentDeviceIdx(List<String> list, String chosen) {
        if (chosen == null) return 0;
        for (int i = 0; i < list.size(); i++) if (chosen.equals(list.get(i))) return i;
        return 0;
    }

    /**
     * Does nothing without a capture object or if it already runs. Otherwise it starts on the
     * saved input device.
     */
    private void ensureCaptureForPreview() {
        VoiceCapture cap = VoiceModule.INSTANCE.capture();
        if (cap != null && !cap.isRunning()) cap.start(VoiceConfig.get().inputDeviceName);
    }

    // tło rysuje sam render() — domyślne tło ekranu pomijamy
    @Override public void method_25420(class_332 g, int mx, int my, float pt) { }

    /**
     * Draw order matters: backdrop and panel, frames and hint, registered widgets, the clipped
     * player list, the status line, then the dropdown overlay so it covers everything.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        // Dims the whole window with semi-transparent black in place of the default background,
        // which is skipped above.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x90000000);

        // tło panelu
        g.method_25294(px, py, px + PW, py + panelH, COL_PANEL);
        // 24 px header band with a 1 px accent line under it.
        g.method_25294(px, py, px + PW, py + 24, COL_HEADER);
        g.method_25294(px, py + 24, px + PW, py + 25, COL_ACCENT);
        g.method_49601(px, py, PW, panelH, COL_OUTLINE);
        g.method_51433(this.field_22793, "§l◈ VoiceChat", px + 10, py + 8, 0xFFFFFFFF, false);
        String ver = "v" + MOD_VERSION;
        // Right-aligns the version 10 px from the panel edge using its measured width.
        g.method_51433(this.field_22793, ver,
                px + PW - this.field_22793.method_1727(ver) - 10, py + 8, 0xFFB9A6E6, false);

        // obramowane ramki (półprzezroczyste) — tytuły szarym italikiem
        frame(g, frA_x, frA_y, frA_w, frA_h, "Mowienie");
        frame(g, frB_x, frB_y, frB_w, frB_h, "Glosnosc");
        // The player frame title shows how many rows the list holds.
        frame(g, frC_x, frC_y, frC_w, frC_h, "Audio graczy (" + entries.size() + ")");

        // drobna podpowiedź PTT pod toggle'ami lewej kolumny
        String key = VoiceModule.pttKey != null ? VoiceModule.pttKey.method_16007().getString() : "?";
        g.method_51433(this.field_22793, "§8Klawisz PTT: §f" + key.toUpperCase(), frA_x + 6, frA_y + frA_h - 12, 0xFF888888, false);

        // Draws only widgets added with method_37063. The player rows were added with method_25429
        // and are drawn below instead.
        super.method_25394(g, mx, my, pt); // widgety (togglebuttony/sliders) — przed listą graczy

        renderPlayerList(g, mx, my, pt); // lista poniżej dwóch ramek (pełna szerokość)

        // statusy pod listą
        String status = "Serwer: " + yn(VoiceServerGate.isOnSupportedServer())
                + "  ·  Voice: " + yn(VoiceModule.INSTANCE.isActiveOnServer())
                + "  ·  Relay: " + (VoiceState.relayHealthy ? "§aOK§r" : "§coff§r")
                + "  ·  W pobliżu: " + VoiceState.speakingView().size();
        // Centred horizontally in the panel.
        g.method_51433(this.field_22793, status, px + (PW - this.field_22793.method_1727(status)) / 2, statusY, 0xFFAAAAAA, false);

        if (openDropdown != null) openDropdown.renderOverlay(g, mx, my); // overlay zawsze na wierzchu
    }

    /**
     * Frame helper: a 25% black fill, the accent outline and a grey italic title 6 px in.
     */
    private void frame(class_332 g, int x, int y, int w, int h, String title) {
        g.method_25294(x, y, x + w, y + h, 0x40000000);
        g.method_49601(x, y, w, h, COL_FRAME);
        g.method_51433(this.field_22793, "§7§o" + title, x + 6, y + 5, 0xFF9A8FBF, false);
    }

    /** Lista graczy z modem W POBLIŻU (LoS): głowa + pasek aktywności + slider głośności +
     *  Reset głośności danego gracza. */
    private void renderPlayerList(class_332 g, int mx, int my, float pt) {
        // With no rows, a hint is shown and no clip or scrollbar is drawn.
        if (entries.isEmpty()) {
            g.method_51433(this.field_22793, "§8Brak widocznych graczy z modem w pobliżu",
                    frC_x + 8, listTop + 8, 0xFF888888, false);
            return;
        }
        // Clips drawing to the list area, inset 1 px from the frame sides. The clip is closed
        // again after the loop.
        g.method_44379(frC_x + 1, listTop, frC_x + frC_w - 1, listBot);
        for (Entry e : entries) {
            int wy = e.slider.method_46427();
            // Rows fully outside the view are skipped. Partly visible rows are drawn and cut by
            // the clip.
            if (wy + 18 < listTop || wy > listBot) continue; // poza widokiem (scroll)
            e.slider.method_25394(g, mx, my, pt);   // slider osobistej głośności
            e.resetBtn.method_25394(g, mx, my, pt); // Reset
            int hx = frC_x + 4, hy = wy + 1;
            // A failed head draw is ignored so one bad texture cannot stop the rest of the list.
            if (e.head != null) {
                try { class_7532.method_44445(g, e.head, hx, hy, 16, true, false, 0xFFFFFFFF); } catch (Throwable ignored) {}
            }
            // pasek aktywności (level mówiącego gracza), pod sliderem
            float lvl = Math.min(1f, VoiceState.speakerLevel(e.uuid) * 2.5f);
            // The speaker level is boosted 2.5x and capped at 1. Example: a level of 0.2 gives
            // 0.5, a half-width yellow bar 2 px high under the slider. Levels up to 0.01 draw
            // nothing.
            if (lvl > 0.01f) {
                int bx = e.slider.method_46426() + 1, bw = e.slider.method_25368() - 2;
                int fw = (int) (lvl * bw);
                int col = lvl < 0.5f ? 0xFF55E08A : lvl < 0.85f ? 0xFFE0C055 : 0xFFE06055;
                g.method_25294(bx, wy + 19, bx + fw, wy + 21, col);
            }
        }
        // Ends the clip before the scrollbar, which sits on the frame edge.
        g.method_44380();
        if (listMaxScroll > 0) { // pasek przewijania
            int barX = frC_x + frC_w - 4;
            int barH = listBot - listTop;
            // Thumb height is proportional to view/content. With 88 px view and 32 px overflow,
            // 88*88/120 gives 64 px, never less than 16.
            int thumbH = Math.max(16, barH * barH / (barH + listMaxScroll));
            // Example: scroll 16 of 32 puts the thumb (88-64)*16/32 = 12 px below the list top.
            int thumbY = listTop + (barH - thumbH) * listScroll / listMaxScroll;
            g.method_25294(barX, listTop, barX + 2, listBot, 0x40FFFFFF);
            g.method_25294(barX, thumbY, barX + 2, thumbY + thumbH, COL_ACCENT);
        }
    }

    private static String yn(boolean b) { return b ? "§atak§r" : "§7nie§r"; }

    // ekran nie pauzuje gry
    @Override public boolean method_25421() { return false; }

    // przewijanie listy graczy
    private int listScroll = 0, listMaxScroll = 0;
    /**
     * List bounds are set in setup before the rows are built. listScroll is not reset by setup and
     * is only clamped when the rows are rebuilt.
     */
    private int listTop, listBot;

    // kółko myszy przewija listę graczy, gdy kursor jest nad nią
    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // An open list that can scroll takes the wheel. A short or closed list returns false and
        // lets the event through.
        if (openDropdown != null && openDropdown.overlayScrolled(sy)) return true; // dropdown ma pierwszeństwo
        // Over a scrollable list the wheel is always consumed, even at either end.
        if (mx >= frC_x && mx <= frC_x + frC_w && my >= listTop && my <= listBot && listMaxScroll > 0) {
            // One notch up (sy = 1) scrolls one row towards the top. Example: 32 becomes 8, and 8
            // becomes 0 after clamping.
            int newScroll = (int) (listScroll - sy * rowH);
            newScroll = Math.max(0, Math.min(listMaxScroll, newScroll));
            if (newScroll != listScroll) { listScroll = newScroll; relayoutEntries(); }
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    // klik w obszarze listy trafia tylko do widocznych wierszy (slider/Reset)
    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // overlayClicked always returns true, so with a list open no other widget gets the click.
        if (openDropdown != null) return openDropdown.overlayClicked(mx, my); // dropdown zwija się, NIE klika w listę pod spodem
        // Inside the list only fully visible rows take clicks. Rows cut off by the clip are drawn
        // but not clickable.
        if (mx >= frC_x && mx <= frC_x + frC_w && my >= listTop && my <= listBot) {
            for (Entry e : entries) {
                int wy = e.slider.method_46427();
                if (wy < listTop || wy + 18 > listBot) continue; // poza widokiem przewijanej listy
                // Focusing the hit widget lets the drag and release handlers below reach it.
                if (e.slider.method_25402(mx, my, btn)) { method_25395(e.slider); return true; }
                if (e.resetBtn.method_25402(mx, my, btn)) { method_25395(e.resetBtn); return true; }
            }
            // A click in the list area that misses every row is not passed on to other widgets.
            return false;
        }
        // Outside the list the rows (children, maybe scrolled out under the status line or the
        // back button) take no click.
        for (Entry e : entries) { e.slider.field_22764 = false; e.resetBtn.field_22764 = false; }
        // The flags are set back in finally, so the rows work again even if the default handler
        // throws.
        try { return super.method_25402(mx, my, btn); }
        finally { for (Entry e : entries) { e.slider.field_22764 = true; e.resetBtn.field_22764 = true; } }
    }

    // przeciąganie/zwolnienie myszy trafia do widgetu z fokusem
    @Override
    public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
        // Drags go to the focused widget wherever the cursor is, so a row slider keeps tracking
        // outside the list area.
        if (method_25399() != null) return method_25399().method_25403(mx, my, btn, dx, dy);
        return super.method_25403(mx, my, btn, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int btn) {
        // The focused widget gets the release, and the default handling still runs afterwards.
        if (method_25399() != null) method_25399().method_25406(mx, my, btn);
        return super.method_25406(mx, my, btn);
    }

    /**
     * Closing clears the open list, ends the mic preview, saves synchronously and returns to the
     * parent screen.
     */
    @Override
    public void method_25419() {
        openDropdown = null;
        VoiceConfig.get().micPreview = false;
        VoiceConfig.save();
        class_310.method_1551().method_1507(parent);
    }

    /**
     * Removal by another route only ends the preview, with no save.
     */
    @Override
    public void method_25432() { VoiceConfig.get().micPreview = false; }

    // gracze z modem w zasięgu wzroku, posortowani po odległości i nicku
    private void rebuildEntries() {
        // Collects the rows the list shows. It is called only after entries has been cleared.
        class_310 mc = class_310.method_1551();
        // Without a local player or world the list stays empty.
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        String self = mc.field_1724.method_5667().toString().toLowerCase();
        for (class_1657 p : mc.field_1687.method_18456()) {
            // Skips the local player, players for whom method_5767 is true, players Streamer does
            // not report as having the mod, and players out of line of sight.
            if (p == mc.field_1724 || p.method_5767() || !Streamer.hasMod(p.method_5667()) || !isVisibleLOS(mc, p)) continue;
            String uuid = p.method_5667().toString().toLowerCase();
            // A second guard against listing yourself, by lowercased UUID string.
            if (uuid.equals(self)) continue;
            Entry en = new Entry(uuid, p.method_7334().getName());
            // Distance to the local player, kept only for sorting.
            en.dist = mc.field_1724.method_5739(p);
            try {
                // The head texture comes from the player list entry. A missing entry or an error
                // leaves it null, and the row is drawn without a head.
                class_640 info = mc.field_1724.field_3944.method_2871(p.method_5667());
                if (info != null) en.head = info.method_52810().comp_1626();
            } catch (Throwable ignored) {}
            entries.add(en);
        }
        // Nearest first, and ties are broken by nick ignoring case. Example: two players at 5.0
        // blocks named "bob" and "Alice" list Alice first.
        entries.sort(Comparator.comparingDouble((Entry e) -> e.dist).thenComparing(e -> e.nick.toLowerCase()));
    }

    /**
     * Casts a ray from the local player's eyes to the target's eyes, with the local player as the
     * context entity.
     */
    private boolean isVisibleLOS(class_310 mc, class_1657 target) {
        try {
            class_239 hit = mc.field_1687.method_17742(new class_3959(mc.field_1724.method_33571(), target.method_33571(),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724));
            // A result of type field_1333 counts as visible. Otherwise the hit point must be under
            // 1.2 blocks from the target's eyes, so a hit 0.8 away still counts.
            if (hit.method_17783() == class_239.class_240.field_1333) return true;
            // trafienie tuż przy oczach celu też liczy się jako widoczność
            return hit.method_17784().method_1022(target.method_33571()) < 1.2;
        } catch (Throwable t) {
            // Any error counts as visible, so a failing check never hides a player.
            return true;
        }
    }

    // ---- gracz w liście ----
    private static final class Entry {
        /**
         * Lowercased UUID string, also the key for per-player gain.
         */
        final String uuid;
        final String nick;
        double dist;
        /**
         * Null when no head texture was found.
         */
        class_2960 head;
        /**
         * The slider and Reset button are set in buildEntries after the entry is created.
         */
        PerPlayerVolumeSlider slider;
        class_4185 resetBtn;
        Entry(String uuid, String nick) { this.uuid = uuid; this.nick = nick; }
    }

    /**
     * Per-player gain slider. Position 0..1 maps to gain 0..3, so 1/3 is 100%.
     */
    private static final class PerPlayerVolumeSlider extends class_357 {
        private final String uuid;
        private final String nick;
        PerPlayerVolumeSlider(int x, int y, int w, int h, String uuid, String nick) {
            // Starts from the stored gain. Example: gain 1.5 gives position 0.5, shown as 150%.
            super(x, y, w, h, class_2561.method_43473(), VoiceConfig.get().gainFor(uuid) / 3.0);
            this.uuid = uuid; this.nick = nick;
            method_25346();
        }
        /**
         * Reloads the position from config after the gain changes elsewhere, as Reset does, and
         * relabels.
         */
        void refresh() { this.field_22753 = VoiceConfig.get().gainFor(uuid) / 3.0; method_25346(); }
        @Override protected void method_25346() {
            // Percent is position x 300. Zero adds a muted note, and anything above 100 adds
            // "(+)".
            int pct = Math.round((float) field_22753 * 300f);
            String label = nick + ": " + pct + "%";
            if (pct == 0) label += " (wyciszony)";
            else if (pct > 100) label += " (+)";
            method_25355(class_2561.method_43470(label));
        }
        /**
         * Writes position x 3 back as this player's gain.
         */
        @Override protected void method_25344() { VoiceConfig.get().setGainFor(uuid, (float) (field_22753 * 3.0)); }
    }

    /** Dropdown: przycisk + rozwijana lista jako OVERLAY na wierzchu (renderOverlay
     *  z render()), więc lista NIE wpycha kolumny w dół. */
    private final class DeviceDropdown extends class_339 {
        /**
         * Rows are 14 px and at most 7 show, so the overlay is at most 98 px tall.
         */
        private static final int ITEM_H = 14;
        private static final int MAX_VISIBLE = 7;
        /**
         * The list passed in by the screen, with the default placeholder at index 0.
         */
        private final List<String> options;
        private int selected;
        private int scrollOffset = 0; // scroll wewnątrz listy
        private final Consumer<Integer> onSelect;
        private final String prefix;

        DeviceDropdown(int x, int y, int w, String prefix, List<String> options, int selected, Consumer<Integer> onSelect) {
            super(x, y, w, 20, class_2561.method_43473());
            this.options = options;
            // Clamps the start index into range. Example: 9 with four options becomes 3, and an
            // empty list gives 0.
            this.selected = Math.max(0, Math.min(selected, Math.max(0, options.size() - 1)));
            this.onSelect = onSelect;
            this.prefix = prefix;
            method_25355(label());
        }

        /**
         * Names over 26 characters are cut to 25 plus "...".
         */
        private class_2561 label() {
            String n = options.isEmpty() ? "-" : options.get(selected);
            if (n.length() > 26) n = n.substring(0, 25) + "...";
            return class_2561.method_43470(prefix + n + "  ▼");
        }

        /**
         * The screen field allows only one open list at a time.
         */
        private boolean isOpen() { return openDropdown == this; }

        /**
         * Draws the collapsed button: a lighter fill on hover and an accent outline while open.
         */
        @Override
        public void method_48579(class_332 g, int mx, int my, float pt) {
            int x0 = method_46426(), y0 = method_46427(), x1 = x0 + field_22758, y1 = y0 + field_22759;
            boolean hov = mx >= x0 && mx < x1 && my >= y0 && my < y1;
            g.method_25294(x0, y0, x1, y1, hov ? 0xFF2A2438 : 0xFF1A1622);
            g.method_49601(x0, y0, field_22758, field_22759, isOpen() ? COL_ACCENT : COL_OUTLINE);
            class_327 tr = class_310.method_1551().field_1772;
            // Label text is centred vertically for an 8 px line.
            g.method_51439(tr, method_25369(), x0 + 4, y0 + (field_22759 - 8) / 2, 0xFFE6E0F5, false);
        }

        /**
         * Toggles whether this is the open list and starts its rows at the top.
         */
        @Override
        public void method_25348(double mx, double my) {
            openDropdown = isOpen() ? null : this;
            scrollOffset = 0;
        }

        /**
         * Example: 3 options give 42 px, and 10 options give the 98 px maximum.
         */
        private int overlayHeight() {
            return Math.min(options.size(), MAX_VISIBLE) * ITEM_H;
        }

        /** Wołane na końcu render() — rysuje listę wysuniętą nad przyciskiem. */
        void renderOverlay(class_332 g, int mx, int my) {
            // The list is placed above the button, with its bottom 1 px above the button's top.
            int ox = method_46426(), oy = method_46427() - overlayHeight() - 1, ow = field_22758, oh = overlayHeight();
            class_327 tr = class_310.method_1551().field_1772;
            // 1 px black border, then the list background.
            g.method_25294(ox - 1, oy - 1, ox + ow + 1, oy + oh + 1, 0xFF000000);
            g.method_25294(ox, oy, ox + ow, oy + oh, 0xF01A1622);
            int n = Math.min(options.size(), MAX_VISIBLE);
            for (int i = 0; i < n; i++) {
                // Row i shows option i + scrollOffset.
                int idx = i + scrollOffset;
                if (idx >= options.size()) break;
                int iy = oy + i * ITEM_H;
                boolean hov = mx >= ox && mx < ox + ow && my >= iy && my < iy + ITEM_H;
                // The selected row's highlight takes precedence over the hover highlight.
                if (idx == selected) g.method_25294(ox, iy, ox + ow, iy + ITEM_H, 0x408A5CFF);
                else if (hov) g.method_25294(ox, iy, ox + ow, iy + ITEM_H, 0x40FFFFFF);
                String s = options.get(idx);
                // Longer names are cut at 35 characters plus "...".
                if (s.length() > 36) s = s.substring(0, 35) + "...";
                g.method_51433(tr, s, ox + 4, iy + (ITEM_H - tr.field_2000) / 2, 0xFFE6E0F5, false);
            }
            if (options.size() > MAX_VISIBLE) { // mini-pasek przewijania listy
                // Thumb size follows the visible share. Example: 10 options in 98 px give 98*7/10
                // = 68 px, with scrolling up to 3 rows.
                int barH = oh * MAX_VISIBLE / options.size();
                int maxOffset = options.size() - MAX_VISIBLE;
                // The scrollbar thumb moves with scrollOffset over maxOffset. Math.max(1, …) keeps
                // the division safe even though this branch only runs when maxOffset is at least 1.
                int barY = oy + (oh - barH) * scrollOffset / Math.max(1, maxOffset);
                // 3 px track on the right edge of the list. At offset 3 of 3 the thumb sits 30 px
                // down.
                g.method_25294(ox + ow - 3, oy, ox + ow, oy + oh, 0x40FFFFFF);
                g.method_25294(ox + ow - 3, barY, ox + ow, barY + barH, COL_ACCENT);
            }
        }

        /** Klik w widocznej liście (albo poza nią = zwinięcie). True = pochłonięty. */
        boolean overlayClicked(double mx, double my) {
            // Uses the same geometry as renderOverlay so clicks line up with the drawn rows.
            int ox = method_46426(), oy = method_46427() - overlayHeight() - 1, ow = field_22758, oh = overlayHeight();
            // A click outside the list only closes it. Nothing is selected and the click is
            // consumed.
            if (mx < ox || mx >= ox + ow || my < oy || my >= oy + oh) {
                openDropdown = null; // klik poza listą — tylko zwiń
                return true;
            }
            // The row index is the click height divided by 14, plus the scroll offset. A click 30
            // px below the top with scrollOffset = 2 selects option 4.
            int i = (int) ((my - oy) / ITEM_H) + scrollOffset;
            // Guards clicks in rows past the end of a short list.
            if (i >= 0 && i < options.size()) {
                selected = i;
                method_25355(label());
                openDropdown = null;
                // The list is already closed and relabelled when the callback runs.
                if (onSelect != null) onSelect.accept(i);
            }
            return true;
        }

        /**
         * Positive wheel steps move up. The offset is kept between 0 and size - 7, and a short or
         * closed list returns false.
         */
        boolean overlayScrolled(double dir) {
            if (isOpen() && options.size() > MAX_VISIBLE) {
                scrollOffset = Math.max(0, Math.min(options.size() - MAX_VISIBLE, (int) (scrollOffset - dir)));
                return true;
            }
            return false;
        }

        /**
         * No narration is provided.
         */
        @Override
        protected void method_47399(class_6382 b) { }
    }

    /**
     * Master volume slider. Position 0..1 maps to volume 0..2, so volume 1.0 sits at mid-track,
     * shown as 100%.
     */
    private static final class VolumeSlider extends class_357 {
        VolumeSlider(int x, int y, int w, int h, float v) {
            super(x, y, w, h, class_2561.method_43473(), v / 2.0);
            method_25346();
        }
        @Override protected void method_25346() {
            method_25355(class_2561.method_43470("Głośność: " + Math.round((float) field_22753 * 200f) + "%"));
        }
        @Override protected void method_25344() {
            VoiceConfig.get().volume = (float) (field_22753 * 2.0);
            VoiceConfig.saveAsync();
        }
    }

    /**
     * Mic gain slider. Position maps to gain 0..3, and the label shows position x 300, so gain 1.0
     * reads 100%.
     */
    private static final class MicGainSlider extends class_357 {
        MicGainSlider(int x, int y, int w, int h, float g) {
            super(x, y, w, h, class_2561.method_43473(), g / 3.0);
            method_25346();
        }
        @Override protected void method_25346() {
            method_25355(class_2561.method_43470("Czułość mik: " + Math.round((float) field_22753 * 300f) + "%"));
        }
        @Override protected void method_25344() {
            VoiceConfig.get().micGain = (float) (field_22753 * 3.0);
            VoiceConfig.saveAsync();
        }
        @Override
        public void method_48579(class_332 g, int mx, int my, float pt) {
            super.method_48579(g, mx, my, pt);
            // The live microphone level is drawn as a 2 px strip along the bottom edge of the
            // slider. It is capped at full width: at level 1 the strip covers the width minus 2.
            float lvl = Math.min(1f, VoiceState.micLevel);
            // The strip spans the slider's inner width, 2 px above its bottom edge.
            int x0 = method_46426() + 1, y1 = method_46427() + field_22759 - 1;
            int fw = (int) (lvl * (field_22758 - 2));
            if (fw > 0) {
                g.method_25294(x0, y1 - 2, x0 + fw, y1, lvl < 0.5f ? 0xCC55E08A : lvl < 0.85f ? 0xCCE0C055 : 0xCCE06055);
            }
        }
    }

    /** Maksymalny zasięg, jaki serwer dopuścił klientowi — cap suwaka;
     *  0 = serwer nie ustawił => domyślne 128. */
    private static int sliderMax() {
        // Read on every call, so range labels follow a server limit that changes while the screen
        // is open.
        int cap = VoiceState.adminMaxRange;
        return cap > 0 ? cap : 128;
    }

    /** Suwak zasięgu słyszenia w blokach (0..cap). */
    private static final class HearRangeSlider extends class_357 {
        /**
         * The position is blocks / cap, clamped. Example: 64 of 128 gives 0.5, and a saved 200
         * against cap 128 shows full and saves as 128 once moved.
         */
        HearRangeSlider(int x, int y, int w, int h, int blocks) {
            super(x, y, w, h, class_2561.method_43473(), valueFor(blocks));
            method_25346();
        }
        private static double valueFor(int blocks) {
            int max = sliderMax();
            return Math.max(0, Math.min(1, blocks / (double) max));
        }
        @Override protected void method_25346() {
            // The label is recomputed from the current cap.
            method_25355(class_2561.method_43470("Twój zasięg: " + (int) Math.round(field_22753 * sliderMax()) + " / " + sliderMax()));
        }
        @Override protected void method_25344() {
            // Rounds to whole blocks. Example: position 0.5 with cap 100 stores 50.
            VoiceConfig.get().hearRange = (int) Math.round(field_22753 * sliderMax());
            VoiceConfig.saveAsync();
        }
    }

    /**
     * Live mic level meter. In continuous mode a click or drag also sets the voice activity
     * threshold.
     */
    private static final class MicTestWidget extends class_339 {
        MicTestWidget(int x, int y, int w, int h) { super(x, y, w, h, class_2561.method_43470("Test")); }

        private void apply(double mouseX) {
            // The click position inside the 2 px inset is mapped to 0..1, and the threshold is
            // stored at a sixth of that value, matching the meter's level*6 scale. A click at the
            // middle stores about 0.083, and the minimum is 0.0001 so the threshold never becomes
            // zero.
            float s = (float) ((mouseX - method_46426() - 2) / (field_22758 - 4));
            s = Math.max(0f, Math.min(1f, s));
            // miernik pokazuje poziom * 6, więc próg jest w tej samej skali
            VoiceConfig.get().voiceActivityThreshold = Math.max(0.0001f, s / 6f);
            VoiceConfig.saveAsync();
        }
        /**
         * In push-to-talk mode clicks and drags leave the threshold unchanged.
         */
        @Override public void method_25348(double mx, double my) { if (VoiceConfig.get().mode == VoiceConfig.Mode.CONTINUOUS) apply(mx); }
        @Override protected void method_25349(double mx, double my, double dx, double dy) { if (VoiceConfig.get().mode == VoiceConfig.Mode.CONTINUOUS) apply(mx); }
        @Override
        public void method_48579(class_332 g, int mx, int my, float pt) {
            VoiceCapture cap = VoiceModule.INSTANCE.capture();
            // Without capture the level is 0. Scaling by 6 makes a level of 0.1 fill 60% of the
            // bar, drawn in yellow.
            float level = cap != null ? cap.getLastLevel() : 0f;
            float scaled = Math.min(1f, level * 6f);
            int x0 = method_46426(), y0 = method_46427(), x1 = x0 + field_22758, y1 = y0 + field_22759;
            g.method_25294(x0, y0, x1, y1, 0xFF101418);
            g.method_49601(x0, y0, field_22758, field_22759, COL_OUTLINE);
            int innerW = (int) (scaled * (field_22758 - 4));
            // These bands (0.4 and 0.75) differ from the 0.5 and 0.85 used by the other level
            // bars.
            int color = scaled < 0.4f ? 0xFF55E08A : scaled < 0.75f ? 0xFFE0C055 : 0xFFE06055;
            g.method_25294(x0 + 2, y0 + 2, x0 + 2 + innerW, y1 - 2, color);
            if (VoiceConfig.get().mode == VoiceConfig.Mode.CONTINUOUS) {
                // The orange marker is drawn on the same level*6 scale as the bar, so the marker and
                // the level can be compared directly.
                int tx = x0 + 2 + (int) (Math.min(1f, VoiceConfig.get().voiceActivityThreshold * 6f) * (field_22758 - 4));
                g.method_25294(tx - 1, y0 + 1, tx + 1, y1 - 1, 0xFFFF9900);
            }
            class_310 mc = class_310.method_1551();
            String status; int statusColor;
            // Status priority: capture not running, then mic disabled, then transmitting, then any
            // level above 5% of the scale, else silence.
            if (cap != null && cap.isRunning()) {
                if (!cap.isMicEnabled()) { status = "mic OFF"; statusColor = 0xFFAAAAAA; }
                else if (cap.isCurrentlyTransmitting()) { status = "MÓWISZ"; statusColor = 0xFF55FF55; }
                else if (scaled > 0.05f) { status = "łapie"; statusColor = 0xFFFFFFFF; }
                else { status = "cisza"; statusColor = 0xFF888888; }
            } else { status = "mic nie działa"; statusColor = 0xFFFF6060; }
            // The status word is drawn centred over the meter.
            g.method_51433(mc.field_1772, status, x0 + (field_22758 - mc.field_1772.method_1727(status)) / 2, y0 + (field_22759 - mc.field_1772.field_2000) / 2, statusColor, true);
        }
        @Override
        protected void method_47399(class_6382 b) { }
    }
}
