// Stand-in for Minecraft's class_312: only the members this mod uses, written from how it calls them.
// Buttons and the wheel go to the open screen (at the cursor, in scaled units), else to key bindings and the hotbar.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.client = client;
    }

    private double scaledX() {
        return x * client.window.method_4486() / client.window.method_4480();
    }

    private double scaledY() {
        return y * client.window.method_4502() / client.window.method_4507();
    }

    /**
     * The window handle is ignored here; the game drops events from other windows.
     */
    public void method_1601(long window, int button, int action, int mods) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action != 0) screen.method_25402(scaledX(), scaledY(), button);
            else screen.method_25406(scaledX(), scaledY(), button);
            return;
        }
        class_3675.class_306 k = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(k, action != 0);
        if (action != 0) class_304.method_1420(k);
    }

    public void method_1600(long window, double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25401(scaledX(), scaledY(), horizontal, vertical);
        } else if (client.field_1724 != null && vertical != 0) {
            class_1661 inventory = client.field_1724.method_31548();
            inventory.selectedSlot = Math.floorMod(inventory.selectedSlot - (int) Math.signum(vertical), 9);
        }
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
