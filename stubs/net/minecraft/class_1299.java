// Stand-in for Minecraft's class_1299: only the members this mod uses, written from how it calls them.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    private final class_2561 name;

    public class_1299(class_2561 name) {
        this.name = name;
    }

    public class_2561 method_5897() {
        return name;
    }

    /**
     * Always null here; Minecraft constructs a new entity of this type.
     */
    public T method_5883(class_1937 level, class_3730 reason) {
        return null;
    }
}
