// Stand-in for Minecraft's class_355: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_355 {
    private final class_310 client;
    private final class_329 inGameHud;
    private class_2561 field_2153;
    private class_2561 field_2154;
    private boolean visible;

    public class_355(class_310 client, class_329 inGameHud) {
        this.client = client;
        this.inGameHud = inGameHud;
    }

    public class_2561 method_1918(class_640 entry) {
        class_2561 display = entry.method_2971();
        // Team and spectator formatting are skipped here, unlike the game.
        return display != null ? display : class_2561.method_43470(entry.method_2966().getName());
    }

    public void method_1921(boolean visible) {
        this.visible = visible;
    }

    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {
    }
}
