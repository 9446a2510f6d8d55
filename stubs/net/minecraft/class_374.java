// Stand-in for Minecraft's class_374: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    private final List<class_368> toastQueue = new ArrayList<>();

    /**
     * Only stored here; Minecraft also shows and expires toasts.
     */
    public void method_1999(class_368 toast) {
        toastQueue.add(toast);
    }
}
