// Stand-in for Minecraft's class_1043: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final Supplier<String> label;
    private final class_1011 pixels;

    public class_1043(Supplier<String> label, class_1011 pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    /**
     * Uploads nothing here; Minecraft copies the pixels to the GPU texture.
     */
    public void method_4524() {
    }
}
