// Stand-in for Minecraft's class_309: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_309 {
    private final class_310 client;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.client = client;
    }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        class_3675.class_306 k = class_3675.class_307.field_1668.method_1447(key);
        if (action == 0) {
            class_3675.pressedKeys.remove(key);
            class_304.method_1416(k, false);
        } else {
            class_3675.pressedKeys.add(key);
            class_304.method_1416(k, true);
            class_304.method_1420(k);
        }
    }

    public String method_1460() {
        return clipboard;
    }

    public void method_1455(String text) {
        clipboard = text;
    }
}
