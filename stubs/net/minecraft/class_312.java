// Stand-in for Minecraft's class_312: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.client = client;
    }

    public void method_1601(long window, int button, int action, int mods) {
        class_3675.class_306 k = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(k, action != 0);
        if (action != 0) class_304.method_1420(k);
    }

    public void method_1598(long window, double horizontal, double vertical) {
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
