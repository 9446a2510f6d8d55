// Stand-in for Minecraft's class_304: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
    private final String translationKey;
    private final String category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.boundKey = type.method_1447(code);
        ALL.add(this);
    }

    public static void method_1420(class_3675.class_306 key) {
        for (class_304 k : ALL) if (k.boundKey == key) k.timesPressed++;
    }

    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 k : ALL) if (k.boundKey == key) k.pressed = pressed;
    }

    // Lets go of every key binding (the game does so when a screen opens).
    public static void method_1437() {
        // Only the held state is cleared here, and queued presses stay for method_1436, whereas
        // the game also zeroes the press count.
        for (class_304 k : ALL) k.pressed = false;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1423() {
        return category;
    }

    public String method_1428() {
        return boundKey.method_1441();
    }

    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    public class_2561 method_16007() {
        return boundKey.method_27445();
    }
}
