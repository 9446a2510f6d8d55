// Stand-in for Minecraft's class_6862: only the members this mod uses, written from how it calls them.
package net.minecraft;

public final class class_6862<T> {
    private final class_2960 id;

    public class_6862(class_2960 id) {
        this.id = id;
    }
}
