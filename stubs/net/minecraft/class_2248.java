// Stand-in for Minecraft's class_2248: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);
    // Its name and block item, set where the game's bootstrap registers it (class_2246).
    class_5250 name = class_2561.method_43473();
    class_1792 item;

    public class_1792 method_8389() {
        return item;
    }

    public class_5250 method_9518() {
        return name.method_27661();
    }

    public class_2680 method_9564() {
        return defaultState;
    }
}
