// Stand-in for Minecraft's class_315 (game options): only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    private final class_7172<Integer> fov = new class_7172<>(70);

    /**
     * Every category's volume is fixed at full in this stub.
     */
    public float method_1630(class_3419 category) {
        return 1.0f;
    }

    public float method_19343(float fallback) {
        return fallback;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }
}
