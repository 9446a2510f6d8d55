// Stand-in for Minecraft's class_2248: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);

    public class_2680 method_9564() {
        return defaultState;
    }
}
