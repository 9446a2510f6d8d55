// Stand-in for Minecraft's class_7172 (a game option's value): only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }
}
