/*
 * Builds the cape chooser: one button for no cape, then one button per catalog entry, with the
 * config's current choice marked. Pressing a button passes the id to CapesSync.choose, which saves
 * it and wakes the sync thread. The screen then re-initialises, so the mark moves to the new
 * choice.
 */
package com.rentelin.ep.modules.pelerynki;

import dev.syriria.SyriRiaConfig;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Wybor peleryny z katalogu (O-menu "Pelerynki"); wybrana ma znaczek ✔. */
public final class CapesScreen extends class_437 {
    public CapesScreen() { super(class_2561.method_43470("Pelerynki")); }

    @Override
    protected void method_25426() {
        String chosen = SyriRiaConfig.get().capeId;
        List<CapesCatalog.Entry> capes = CapesCatalog.entries();
        int cx = this.field_22789 / 2, y = 50;
        // The no-cape button carries the empty id, which choose and the sync loop treat as no
        // cape. It is marked when the saved id is empty.
        add((chosen.isEmpty() ? "✔ " : "") + "Bez peleryny", cx, y, "");
        for (CapesCatalog.Entry e : capes) {
            // Rows start at y 50 and step by 24, so with three catalog entries the last button
            // sits at y 122.
            y += 24;
            add((e.id().equals(chosen) ? "✔ " : "") + e.name(), cx, y, e.id());
        }
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zamknij"), b -> this.method_25419())
                .method_46434(cx - 60, this.field_22790 - 28, 120, 20).method_46431());
    }

    private void add(String label, int cx, int y, String capeId) {
        this.method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> {
            CapesSync.choose(capeId);
            this.method_41843();
        }).method_46434(cx - 100, y, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_25300(this.field_22793, "Twoja peleryna - widzą ją gracze z modem", this.field_22789 / 2, 30, 0xFFFFFFFF);
        // The notice shows both when the catalog really is empty and before the first poll has
        // filled it.
        if (CapesCatalog.entries().isEmpty())
            g.method_25300(this.field_22793, "§7Katalog peleryn jest pusty (albo jeszcze się wczytuje).", this.field_22789 / 2, 100, 0xFFAAAAAA);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean method_25421() { return false; }
}
