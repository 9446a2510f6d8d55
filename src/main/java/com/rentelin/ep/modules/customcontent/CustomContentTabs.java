package com.rentelin.ep.modules.customcontent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;

/**
 * Shared tab strip for the Custom Content 3D section. Each of the three screens
 * (Disguise, Item, Object) embeds this so jumping between them is one click.
 */
public final class CustomContentTabs {

    public enum Tab { DISGUISE, ITEM, OBJECT }

    private static final String[] LABELS = {"Disguise", "Item", "Obiekt"};
    /**
     * Same order as LABELS; build() pairs them by index and assumes both have exactly three
     * entries.
     */
    private static final Tab[] TABS = {Tab.DISGUISE, Tab.ITEM, Tab.OBJECT};

    private CustomContentTabs() {}

    /** Builds the tab row centered horizontally at y=2. Disables the active tab. */
    public static List<class_4185> build(int width, Tab current) {
        List<class_4185> out = new ArrayList<>();
        int bw = 96, gap = 4;
        int total = bw * 3 + gap * 2;
        // With bw 96 and gap 4 the row is 296 wide, so on a width of 400 it starts at x 52.
        int x0 = width / 2 - total / 2;
        for (int i = 0; i < 3; i++) {
            Tab t = TABS[i];
            String label = (t == current ? "\u25B6 " : "") + LABELS[i];
            class_4185 b = class_4185.method_46430(class_2561.method_43470(label), btn -> {
                if (t != current) open(t);
            }).method_46434(x0 + i * (bw + gap), 2, bw, 18).method_46431();
            // Disabling the active tab makes it unclickable, and the handler's check also skips
            // reopening the current screen.
            if (t == current) b.field_22763 = false;
            out.add(b);
        }
        return out;
    }

    public static void open(Tab t) {
        class_310 mc = class_310.method_1551();
        switch (t) {
            case ITEM -> mc.method_1507(new ItemScreen());
            case OBJECT -> mc.method_1507(new ObjectScreen());
            // DISGUISE and any other value both open DisguiseScreen.
            default -> mc.method_1507(new DisguiseScreen());
        }
    }
}
