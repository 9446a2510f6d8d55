// Stand-in for Minecraft's class_309: only the members this mod uses, written from how it calls them.
// A key press goes to the open screen first; one it does not take reaches the key bindings.
package net.minecraft;

public class class_309 {
    private final class_310 client;
    /**
     * The clipboard is a plain field here; the game uses the system clipboard.
     */
    private String clipboard = "";

    public class_309(class_310 client) {
        this.client = client;
    }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        class_3675.class_306 k = class_3675.class_307.field_1668.method_1447(key);
        if (action == 0) {
            class_3675.pressedKeys.remove(key);
            class_304.method_1416(k, false);
            return;
        }
        class_3675.pressedKeys.add(key);
        class_437 screen = client.field_1755;
        if (screen != null && screen.method_25404(key, scancode, modifiers)) return;
        class_304.method_1416(k, true);
        class_304.method_1420(k);
    }

    public void method_1457(long window, int codePoint, int modifiers) {
        class_437 screen = client.field_1755;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.method_25400(c, modifiers);
    }

    public String method_1460() {
        return clipboard;
    }

    public void method_1455(String text) {
        clipboard = text;
    }
}
