/*
 * A flat clickable widget fills its bounds with one ARGB colour, switches to a lighter colour on
 * hover, and draws a short icon string followed by a label, centred together. The constructor
 * works out the hover colour once with lighten. Rendering picks one of the two colours each frame.
 * A click runs the supplied Runnable.
 */
package dev.syriria;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;

/**
 * Generic flat action button: solid fill, centered short icon, no theme dependency.
 */
public class ActionButton extends class_4264 {
    private final int baseColor;
    private final int hoverColor;
    private final String icon;
    private final String label;
    private final Runnable onClick;

    public ActionButton(int x, int y, int w, int h, String icon, String label, int baseColor, Runnable onClick) {
        super(x, y, w, h, class_2561.method_43470(label));
        this.icon = icon;
        this.label = label;
        this.baseColor = baseColor;
        this.hoverColor = lighten(baseColor, 40);
        this.onClick = onClick;
    }

    /**
     * Raises each RGB channel by amount, capped at 255, and leaves alpha unchanged. Example:
     * 0xFF336699 plus 40 gives 0xFF5B8EC1. A channel already at 0xF0 is clamped to 0xFF.
     */
    private static int lighten(int argb, int amount) {
        int a = (argb >>> 24) & 0xFF;
        int r = Math.min(255, ((argb >>> 16) & 0xFF) + amount);
        int g = Math.min(255, ((argb >>> 8) & 0xFF) + amount);
        int b = Math.min(255, (argb & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void method_25306() {
        // With a null callback the button still reacts to clicks but does nothing.
        if (onClick != null) onClick.run();
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int color = method_49606() ? hoverColor : baseColor;
        int x = method_46426();
        int y = method_46427();
        int w = method_25368();
        int h = method_25364();
        // Solid filled rectangle
        g.method_25294(x, y, x + w, y + h, color);
        // 1-px outline (white when hovered or focused, black otherwise)
        g.method_49601(x, y, w, h, method_49606() ? 0xFFFFFFFF : 0xFF000000);
        // Text: icon then label, centered horizontally with a small gap
        class_310 mc = class_310.method_1551();
        class_2561 iconComp = class_2561.method_43470(icon);
        class_2561 labelComp = class_2561.method_43470(label);
        int iconW = mc.field_1772.method_27525(iconComp);
        int labelW = mc.field_1772.method_27525(labelComp);
        // Centres text that is 8 px tall: a 20 px high button puts the text 6 px below its top.
        int textY = y + (h - 8) / 2;
        // The icon and label are separated by a fixed 4 px gap.
        int totalW = iconW + 4 + labelW;
        // Example: w=100, iconW=8, labelW=40 gives totalW=52 and startX=x+24. If the text is wider
        // than the button, startX falls left of x.
        int startX = x + (w - totalW) / 2;
        g.method_51439(mc.field_1772, iconComp, startX, textY, 0xFFFFFFFF, true);
        g.method_51439(mc.field_1772, labelComp, startX + iconW + 4, textY, 0xFFFFFFFF, true);
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }
}
