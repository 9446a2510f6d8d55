package com.rentelin.nametagmod.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;

/**
 * Shared button look: vertical gradient, top highlight, accent border,
 * disabled state (grayed out). onPress is a plain Runnable (no screen ref).
 */
public class ShinyButton extends class_4264 {

    /**
     * The handler may be null; a press then does nothing.
     */
    private final Runnable onPress;
    private int accent = 0xFF8A5CFF; // default violet

    public ShinyButton(int x, int y, int w, int h, class_2561 label, Runnable onPress) {
        super(x, y, w, h, label);
        this.onPress = onPress;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ShinyButton accent(int argb) {
        this.accent = argb;
        return this;
    }

    @Override
    public void method_25306() {
        if (onPress != null) onPress.run();
    }

    // default button narration
    @Override
    protected void method_47399(class_6382 output) {
        this.method_37021(output);
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        int x = this.method_46426();
        int y = this.method_46427();
        int w = this.method_25368();
        int h = this.method_25364();
        // Hover highlighting applies only to an active button, so a hovered disabled button still
        // draws as disabled.
        boolean hov = this.method_25367() && this.field_22763;

        // body: vertical gradient, brighter top and darker bottom; hover lifts the whole gradient
        int topCol = hov ? 0xFF3C3654 : 0xFF26232F;
        int botCol = hov ? 0xFF221E32 : 0xFF15141C;
        // The disabled colours override the hover choice made just above.
        if (!this.field_22763) {
            topCol = 0xFF1E1E22;
            botCol = 0xFF141416;
        }
        g.method_25296(x, y, x + w, y + h, topCol, botCol);
        // 1px soft highlight under the top edge
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, hov ? 0x66FFFFFF : 0x33FFFFFF);
        // accent border (gray when disabled, dimmer when not hovered)
        int brd = !this.field_22763 ? 0xFF3A3A40 : (hov ? this.accent : (this.accent & 0x00FFFFFF) | 0x99000000);
        // The four one-pixel fills form the border: top, bottom, left and right. The side strips
        // overlap the corners.
        g.method_25294(x, y, x + w, y + 1, brd);
        g.method_25294(x, y + h - 1, x + w, y + h, brd);
        g.method_25294(x, y, x + 1, y + h, brd);
        g.method_25294(x + w - 1, y, x + w, y + h, brd);

        // label
        class_310 mc = class_310.method_1551();
        int tc = !this.field_22763 ? 0xFF888888 : (hov ? 0xFFFFFFFF : 0xFFE6E0F5);
        int tw = mc.field_1772.method_27525(this.method_25369());
        // The label is centred in both directions by its measured width and the font line height,
        // then shifted down one pixel. It is drawn with a shadow.
        g.method_51439(mc.field_1772, this.method_25369(), x + (w - tw) / 2,
                y + (h - mc.field_1772.field_2000) / 2 + 1, tc, true);
    }
}
