/*
 * A scrollable picker listing every registered entity type by display name and id, narrowed by a
 * search box, where a click selects that entity as the disguise. The full list is filled once, on
 * the first init that finds it empty, and sorted by name. Each search edit rebuilds the filtered
 * list and resets the pixel scroll offset, which every mouse and draw method reads through the
 * shared list geometry. Choosing a row, pressing Cancel or closing the screen all reopen the
 * parent screen.
 */
package com.rentelin.ep.modules.customcontent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * "Zmien w moba" - wybiera DOWOLNA encje z calego rejestru Minecrafta i ustawia
 * ja jako wybrana maske. Pusta wyszukiwarka pokazuje wszystkie encje; szukajka
 * filtruje po nazwie lub id.
 */
public final class EntityPickerScreen extends class_437 {
    /**
     * Row height in pixels, shared by layout, wheel step, click hit testing and scrollbar sizing.
     */
    private static final int ROW_H = 18;

    private final class_437 parent;
    private class_342 search;

    private static final class Ent {
        final String id;
        final String name;
        Ent(String id, String name) { this.id = id; this.name = name; }
    }
    private final List<Ent> all = new ArrayList<>();
    private List<Ent> filtered = new ArrayList<>();
    /**
     * Pixel offset rather than a row index, kept between 0 and maxScroll().
     */
    private int scroll = 0;

    public EntityPickerScreen(class_437 parent) {
        super(class_2561.method_43470("Zmien w moba - wszystkie encje"));
        this.parent = parent;
    }

    private int listTop() { return 60; }
    /**
     * The bottom 44 pixels stay free for the footer text at bot + 6 and the Cancel button at
     * height - 28.
     */
    private int listBot() { return this.field_22790 - 44; }
    private int listX() { return this.field_22789 / 2 - 170; }
    private int listW() { return 340; }

    @Override
    protected void method_25426() {
        // Init runs again on resize, so the emptiness check keeps the list from filling twice.
        if (all.isEmpty()) {
            for (class_1299<?> type : class_7923.field_41177) {
                try {
                    class_2960 key = class_7923.field_41177.method_10221(type);
                    if (key == null) continue;
                    String id = key.toString();
                    String name;
                    // A failing display name falls back to the id, so the type still appears.
                    try { name = type.method_5897().getString(); } catch (Throwable t) { name = id; }
                    all.add(new Ent(id, name));
                } catch (Throwable ignored) {}
            }
            all.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        }

        search = new class_342(
                this.field_22793, this.field_22789 / 2 - 170, 34, 340, 18,
                class_2561.method_43470("szukaj"));
        search.method_47404(class_2561.method_43470("szukaj moba (np. zombie, villager)..."));
        search.method_1880(40);
        // The new list may be shorter than the old offset, so scrolling restarts at the top.
        search.method_1863(s -> { scroll = 0; applyFilter(s); });
        this.method_37063(search);
        this.method_48265(search);
        applyFilter(search.method_1882());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Anuluj"), b -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 60, this.field_22790 - 28, 120, 20)
                .method_46431());
    }

    private void applyFilter(String q) {
        // An empty or null query matches every entry; Locale.ROOT keeps case folding independent
        // of the user's locale.
        String qq = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        filtered = new ArrayList<>();
        for (Ent e : all) {
            if (qq.isEmpty()
                    || e.name.toLowerCase(Locale.ROOT).contains(qq)
                    || e.id.toLowerCase(Locale.ROOT).contains(qq)) {
                filtered.add(e);
            }
        }
    }

    private int maxScroll() {
        // For example, 100 entries give 1800 pixels; with a height of 300 the view is 256 - 60 =
        // 196, so the limit is 1604.
        return Math.max(0, filtered.size() * ROW_H - (listBot() - listTop()));
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (my >= listTop() && my < listBot()) {
            // A positive wheel delta lowers the offset, and one notch moves one row.
            scroll = Math.max(0, Math.min(maxScroll(), (int) (scroll - sy * ROW_H)));
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        int lx = listX(), lw = listW(), top = listTop(), bot = listBot();
        if (mx >= lx && mx < lx + lw && my >= top && my < bot) {
            // For example, my = 100 with scroll 36 gives (40 + 36) / 18 = 4, the fifth filtered
            // row.
            int idx = (int) ((my - top + scroll) / ROW_H);
            if (idx >= 0 && idx < filtered.size()) {
                Ent e = filtered.get(idx);
                DisguiseState.selectEntity(e.id);
                DisguiseCommands.chat("Wybrano moba: " + e.name + " (" + e.id + "). "
                        + "Teraz NALOZ na cel.", class_124.field_1060);
                class_310.method_1551().method_1507(parent);
            }
            // Clicks inside the list area are consumed even below the last row.
            return true;
        }
        return super.method_25402(mx, my, btn);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        super.method_25394(g, mx, my, pt);
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, 0xFFFFFFFF);

        int lx = listX(), lw = listW(), top = listTop(), bot = listBot();
        g.method_25294(lx, top, lx + lw, bot, 0x33101018);
        // Scissoring clips rows that are partly scrolled out; it is disabled again after the loop.
        g.method_44379(lx, top, lx + lw, bot);
        for (int i = 0; i < filtered.size(); i++) {
            int ry = top - scroll + i * ROW_H;
            if (ry + ROW_H < top || ry > bot) continue;
            Ent e = filtered.get(i);
            boolean hover = mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H
                    && my >= top && my < bot;
            g.method_25294(lx, ry, lx + lw, ry + ROW_H - 1, hover ? 0x55FFFFFF : 0x22202028);
            g.method_51433(this.field_22793, e.name, lx + 6, ry + 5, 0xFFE6D2FF, false);
            g.method_51433(this.field_22793, e.id, lx + 160, ry + 5, 0xFF8AA0C0, false);
        }
        g.method_44380();

        int max = maxScroll();
        if (max > 0) {
            int barH = bot - top;
            // The thumb shrinks with the share of content visible, but never below 16 pixels; with
            // barH 196 and max 1604 it is 196 * 196 / 1800 = 21.
            int th = Math.max(16, barH * barH / (barH + max));
            // The thumb moves from top to bot - th as scroll goes from 0 to max.
            int ty = top + (barH - th) * scroll / max;
            g.method_25294(lx + lw, top, lx + lw + 3, bot, 0x40FFFFFF);
            g.method_25294(lx + lw, ty, lx + lw + 3, ty + th, 0xFF8A5CFF);
        }
        g.method_51433(this.field_22793,
                "Encji: " + all.size() + "   (klik = wybierz, potem NALOZ na cel)",
                lx, bot + 6, 0xFFAAAAAA, false);
    }

    @Override
    public void method_25419() {
        // The parent screen is reopened here rather than simply closing all screens.
        class_310.method_1551().method_1507(parent);
    }
}
