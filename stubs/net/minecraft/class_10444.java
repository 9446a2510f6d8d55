// Stand-in for Minecraft's class_10444: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_10444 {
    private final List<Object> modelIdentity = new ArrayList<>();
    private boolean animated;

    public void method_65605() {
        modelIdentity.clear();
        animated = false;
    }

    public void method_70946(Object element) {
        modelIdentity.add(element);
    }

    public void method_72172(boolean animated) {
        this.animated = animated;
    }

    /**
     * Draws nothing here, unlike Minecraft, which renders the stored model.
     */
    public void method_65604(class_4587 pose, class_4597 buffers, int light, int overlay) {
    }
}
