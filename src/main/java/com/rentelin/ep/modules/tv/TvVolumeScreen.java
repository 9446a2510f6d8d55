/*
 * Shows a small dialog for one TV, identified by its position, that changes only this client's
 * volume for that TV in TvLocalVolume, plus buttons to reset or close. The slider maps the stored
 * 0..2 volume to its own 0..1 range and writes the doubled value back whenever it applies a new
 * value.
 */
package com.rentelin.ep.modules.tv;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Client-Screen: ustaw głośność TV u SIEBIE (TvLocalVolume), tylko lokalnie.
 */
public final class TvVolumeScreen extends class_437 {
    /**
     * Position of the TV, used as the key for every TvLocalVolume read and write made by this
     * screen.
     */
    private final double tvX, tvY, tvZ;

    public TvVolumeScreen(TvState.Tv tv) { this(tv.x, tv.y, tv.z); }
    public TvVolumeScreen(double x, double y, double z) {
        super(class_2561.method_43470("Głośność TV (lokalnie)"));
        this.tvX = x; this.tvY = y; this.tvZ = z;
    }

    /**
     * Shows the volume as a percentage of normal, so 1.0 gives 100% and 1.5 gives 150%.
     */
    private static class_2561 sliderMsg(float v) {
        return class_2561.method_43470("Głośność: " + Math.round(v * 100f) + "%");
    }

    @Override
    protected void method_25426() {
        final int w = 220;
        // Centres the 220-wide row, so on a 640-wide screen x is 210, and both buttons share that
        // row 26 below the slider.
        final int x = (this.field_22789 - w) / 2;
        final int y = this.field_22790 / 2 - 10;

        float cur = TvLocalVolume.get(tvX, tvY, tvZ);     // 0..2, norma 1.0
        // 0..2 liniowo -> [0..1] (1.0 = 50% slidera); przy odbiorze x2
        double sliderVal = Math.max(0.0, Math.min(1.0, cur / 2.0));

        this.method_37063(new class_357(x, y, w, 20, sliderMsg(cur), sliderVal) {
            @Override protected void method_25346() {
                // Doubles the slider value back into volume units, so 0.75 shows 150%.
                this.method_25355(sliderMsg((float) (this.field_22753 * 2.0)));
            }
            @Override protected void method_25344() {
                TvLocalVolume.set(tvX, tvY, tvZ, (float) (this.field_22753 * 2.0));
            }
        });

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset 100%"), b -> {
            TvLocalVolume.set(tvX, tvY, tvZ, 1.0F);
            // Rebuilds the widgets after storing 1.0, so the slider is created again from the new
            // value.
            this.method_41843();
        }).method_46434(x, y + 26, 100, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zamknij"), b -> this.method_25419())
                .method_46434(x + 120, y + 26, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_25300(this.field_22793, "Lokalna głośność tego TV (tylko u Ciebie)",
                field_22789 / 2, this.field_22790 / 2 - 40, 0xFFFFFFFF);
    }

    @Override
    public boolean method_25421() { return false; } // TV gra dalej
}
