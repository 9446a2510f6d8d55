/*
 * Lists the other players in the loaded world who have the mod, aren't invisible and are in line
 * of sight, each with a volume slider and a Reset button, and writes each gain to VoiceConfig
 * under the player's lowercase UUID. Rows are rebuilt and laid out each time the widget setup
 * runs. Scrolling and clicks are handled here by offsetting rows and ignoring those outside the
 * band between LIST_TOP and the bottom bar. Rendering clips rows to that band and adds the avatar,
 * live level bar and badge from VoiceState. Closing saves the config and reopens the parent.
 */
package com.rentelin.ep.modules.voice.screen;

import com.rentelin.ep.modules.voice.VoiceConfig;
import com.rentelin.ep.modules.voice.VoiceState;
import com.rentelin.nametagmod.Streamer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7532;

/**
 * Per-player volume panel: one slider per visible (line of sight) player who has
 * the ExtremePlus mod. Sliders write the per-player gain into VoiceConfig.
 */
public final class VoicePlayerVolumeScreen extends class_437 {

    /**
     * Used for both row spacing and the scroll step; the 20-pixel widgets plus the level bar drawn
     * at y+21..24 fit inside it.
     */
    private static final int ROW_H = 26;          // row height
    private static final int LIST_TOP = 36;
    /**
     * Space kept for the bottom buttons, which sit 28 pixels above the screen's bottom edge.
     */
    private static final int BOTTOM_H = 40;

    private final class_437 parent;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Pixel offset of the list, kept in 0..maxScroll; it survives a repeated setup and is clamped
     * again there.
     */
    private int scroll = 0;
    private int maxScroll = 0;

    public VoicePlayerVolumeScreen(class_437 parent) {
        super(class_2561.method_43470("Audio graczy - widoczni gracze"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // A repeated setup call starts from an empty list, so rows are not duplicated.
        entries.clear();
        rebuildEntries();
        int x = field_22789 / 2 - 220;
        int sliderW = 280;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            // Same position formula as updateWidgetYs, so the initial layout already honours the
            // kept scroll.
            int y = LIST_TOP - scroll + i * ROW_H;
            e.slider = new PerPlayerVolumeSlider(x, y, sliderW, 20, e.uuid, e.nick);
            // The Reset callback looks its row up by index; entries only changes in this method,
            // which also recreates the buttons.
            final int idx = i;
            e.resetBtn = class_4185.method_46430(class_2561.method_43470("Reset"), btn -> {
                VoiceConfig.get().setGainFor(entries.get(idx).uuid, 1.0f);
                entries.get(idx).slider.refresh();
            })
            .method_46434(x + sliderW + 8, y, 60, 20).method_46431();
            // Rows are added as plain children, not drawables, because the render method draws
            // them itself inside the clip band.
            method_25429(e.slider);
            method_25429(e.resetBtn);
        }
        int listH = entries.size() * ROW_H;
        int visibleH = field_22790 - LIST_TOP - BOTTOM_H;
        // Example: 10 rows give listH 260; with a height of 240, visibleH is 164 and maxScroll is
        // 96.
        maxScroll = Math.max(0, listH - visibleH);
        if (scroll > maxScroll) scroll = maxScroll;
        updateWidgetYs();
        method_37063(class_4185.method_46430(class_2561.method_43470("Resetuj wszystkie"), btn -> {
            for (Entry en : entries) VoiceConfig.get().setGainFor(en.uuid, 1.0f);
            // Reopening a new screen makes every slider reread its gain, which here is back to
            // 1.0.
            class_310.method_1551().method_1507(new VoicePlayerVolumeScreen(parent));
        })
        .method_46434(field_22789 / 2 - 200, field_22790 - 28, 130, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Wroc"), btn -> method_25419())
        .method_46434(field_22789 / 2 - 60, field_22790 - 28, 120, 20).method_46431());
    }

    /** Visible ExtremePlus players (non-invisible, in line of sight), sorted by nick.
     *  Excludes self. */
    private void rebuildEntries() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // UUIDs are lowercased so they match the keys used by VoiceState and VoiceConfig.
        String selfUuid = mc.field_1724.method_5667().toString().toLowerCase();
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724) continue;
            if (p.method_5767()) continue;
            if (!Streamer.hasMod(p.method_5667())) continue;
            if (!isVisibleLOS(mc, p)) continue;
            String uuid = p.method_5667().toString().toLowerCase();
            if (uuid.equals(selfUuid)) continue;
            Entry en = new Entry(uuid, p.method_7334().getName());
            // If the head lookup fails, the row is still added with a null head and no avatar is
            // drawn.
            try {
                net.minecraft.class_640 info = mc.field_1724.field_3944.method_2871(p.method_5667());
                if (info != null) en.head = info.method_52810().comp_1626();
            } catch (Throwable ignored) {}
            entries.add(en);
        }
        entries.sort(Comparator.comparing(e -> e.nick.toLowerCase()));
    }

    /** Vanilla-style raycast line-of-sight check between eye positions. */
    private boolean isVisibleLOS(class_310 mc, class_1657 target) {
        try {
            net.minecraft.class_243 from = mc.field_1724.method_33571();
            net.minecraft.class_243 to   = target.method_33571();
            // Casts a ray from the local player's eye position to the target's eye position.
            net.minecraft.class_3959 ctx = new net.minecraft.class_3959(from, to,
                net.minecraft.class_3959.class_3960.field_17558,
                net.minecraft.class_3959.class_242.field_1348, mc.field_1724);
            net.minecraft.class_239 hit = mc.field_1687.method_17742(ctx);
            // A miss means nothing blocked the ray; a hit within 1.2 blocks of the target's eyes
            // still counts as visible.
            if (hit.method_17783() == net.minecraft.class_239.class_240.field_1333) return true;
            return hit.method_17784().method_1022(to) < 1.2;
        } catch (Throwable t) {
            return true;   // fail-open so the panel never goes silent
        }
    }

    /**
     * Moves the existing widgets only, so their hit areas follow the drawn rows after a scroll.
     */
    private void updateWidgetYs() {
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int y = LIST_TOP - scroll + i * ROW_H;
            if (e.slider != null) e.slider.method_46419(y);
            if (e.resetBtn != null) e.resetBtn.method_46419(y);
        }
    }

    @Override
    public boolean method_25401(double mx, double my, double scrollX, double scrollY) {
        // One row per wheel notch.
        int newScroll = (int) (scroll - scrollY * ROW_H);
        newScroll = Math.max(0, Math.min(maxScroll, newScroll));
        if (newScroll != scroll) {
            scroll = newScroll;
            updateWidgetYs();
        }
        // The wheel is always consumed, even when the offset is already at a limit.
        return true;
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        int listBot = field_22790 - BOTTOM_H;
        // Clicks outside the list band go to the normal handling for the bottom buttons, where
        // the rows (children, maybe scrolled out under them) take no click.
        if (my < LIST_TOP || my > listBot) {
            // Rows are hidden while the base handler runs and shown again in finally, even if that
            // handler throws.
            for (Entry e : entries) { e.slider.field_22764 = false; e.resetBtn.field_22764 = false; }
            try { return super.method_25402(mx, my, btn); }
            finally { for (Entry e : entries) { e.slider.field_22764 = true; e.resetBtn.field_22764 = true; } }
        }
        for (Entry e : entries) {
            int wy = e.slider.method_46427();
            // Clicks reach only rows lying fully inside the band; rows cut by the clip take no
            // click.
            if (wy < LIST_TOP || wy + 20 > listBot) continue;
            // Focusing the hit widget lets later drag and release events go to it.
            if (e.slider.method_25402(mx, my, btn)) { method_25395(e.slider); return true; }
            if (e.resetBtn.method_25402(mx, my, btn)) { method_25395(e.resetBtn); return true; }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
        // A drag goes straight to the focused slider, so it keeps moving after the click that
        // started it.
        if (method_25399() instanceof class_357 s) return s.method_25403(mx, my, btn, dx, dy);
        return super.method_25403(mx, my, btn, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int btn) {
        // The release goes to the focused widget first, then to the base handler.
        if (method_25399() != null) method_25399().method_25406(mx, my, btn);
        return super.method_25406(mx, my, btn);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        super.method_25394(g, mx, my, pt);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        // The speaking count covers every sender in VoiceState, not only the listed rows.
        String hint = "Widocznych: " + entries.size() + "    Mowiacy: "
                + VoiceState.speakingView().size() + "    Scroll: kolko myszy";
        g.method_25300(field_22793, hint, field_22789 / 2, 24, 0xFFAAAAAA);
        int listBot = field_22790 - BOTTOM_H;
        // Clips drawing to the list band until the matching call after the loop.
        g.method_44379(0, LIST_TOP, field_22789, listBot);
        for (Entry e : entries) {
            int wy = e.slider.method_46427();
            // Rows partly inside the band are still drawn and then cut by the clip.
            if (wy + 20 < LIST_TOP || wy > listBot) continue;
            e.slider.method_25394(g, mx, my, pt);
            e.resetBtn.method_25394(g, mx, my, pt);
            // Avatar just LEFT of the slider track.
            int hx = e.slider.method_46426() - 20;
            int hy = wy + 2;
            if (e.head != null) {
                try {
                    class_7532.method_44445(g, e.head, hx, hy, 16, true, false, 0xFFFFFFFF);
                } catch (Throwable ignored) {}
            }
            // Live speaker level: thin bar just under the slider track, filled by
            // this sender's recent level scaled by 2.5x.
            float lvl = Math.min(1.0f, VoiceState.speakerLevel(e.uuid) * 2.5f);
            if (lvl > 0.01f) {
                int bx = e.slider.method_46426() + 1;
                int bw = e.slider.method_25368() - 2;
                int fw = (int) (lvl * bw);
                int col = lvl < 0.5f ? 0xFF55E08A : (lvl < 0.85f ? 0xFFE0C055 : 0xFFE06055);
                g.method_25294(bx, wy + 21, bx + fw, wy + 24, col);
            }
            // Status badge over the avatar:
            //  * muted (transmitting but we receive no audio) -> red mute glyph;
            //  * has the mod but no active voice -> dim crossed mic.
            if (VoiceState.isMutedSpeaking(e.uuid)) {
                g.method_51433(field_22793, "\uD83D\uDEAB", hx + 4, hy + 4, 0xFFFF5555, true);
            } else if (!VoiceState.hasVoiceActive(e.uuid)
                       && Streamer.hasMod(java.util.UUID.fromString(e.uuid))) {
                g.method_51433(field_22793, "\uD83D\uDD07", hx + 4, hy + 4, 0xFF808080, true);
            }
        }
        g.method_44380();
        if (maxScroll > 0) {
            int barX = field_22789 / 2 + 230;
            int barY = LIST_TOP;
            int barH = listBot - LIST_TOP;
            // Thumb height shrinks as the hidden part grows: barH 164 and maxScroll 96 give 103;
            // at scroll 48 the thumb starts at 36 + 61*48/96 = 66.
            int thumbH = Math.max(20, (barH * barH) / (barH + maxScroll));
            int thumbY = barY + (barH - thumbH) * scroll / maxScroll;
            g.method_25294(barX, barY, barX + 4, barY + barH, 0x40FFFFFF);
            g.method_25294(barX, thumbY, barX + 4, thumbY + thumbH, 0xFF8A5CFF);
        }
        if (entries.isEmpty()) {
            g.method_25300(field_22793, "Brak widocznych graczy z modem ExtremePlus",
                    field_22789 / 2, 56, 0xFF888888);
        }
    }

    @Override
    public void method_25419() {
        // Saves synchronously before returning, so the gains set on this screen are stored once it
        // closes.
        VoiceConfig.save();
        class_310.method_1551().method_1507(parent);
    }

    /**
     * Holds one listed player; the slider and button are created during setup and are still null
     * before it runs.
     */
    private static final class Entry {
        final String uuid;
        final String nick;
        net.minecraft.class_2960 head;
        PerPlayerVolumeSlider slider;
        class_4185 resetBtn;
        Entry(String uuid, String nick) { this.uuid = uuid; this.nick = nick; }
    }

    /**
     * Maps slider position 0..1 to gain 0..3, so gain 1.0 sits a third of the way along.
     */
    private static final class PerPlayerVolumeSlider extends class_357 {
        private final String uuid;
        private final String nick;
        PerPlayerVolumeSlider(int x, int y, int w, int h, String uuid, String nick) {
            // The initial position is gain divided by 3; for example, gain 1.5 gives 0.5.
            super(x, y, w, h, class_2561.method_43473(),
                  VoiceConfig.get().gainFor(uuid) / 3.0);
            this.uuid = uuid;
            this.nick = nick;
            method_25346();
        }
        public void refresh() {
            this.field_22753 = VoiceConfig.get().gainFor(uuid) / 3.0;
            method_25346();
        }
        @Override protected void method_25346() {
            // Shows the gain as a percentage where 100% is gain 1.0; position 0.5 gives 150% and
            // the boosted tag.
            int pct = Math.round((float) this.field_22753 * 300f);
            String s = nick + ": " + pct + "%";
            if (pct == 0)        s += " (wyciszony)";
            else if (pct > 100)  s += " (wzmocniony)";
            this.method_25355(class_2561.method_43470(s));
        }
        @Override protected void method_25344() {
            // Writes the gain on every change of position, not only on release.
            VoiceConfig.get().setGainFor(uuid, (float) (this.field_22753 * 3.0));
        }
    }
}
