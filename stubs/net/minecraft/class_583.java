// Stand-in for Minecraft's class_583: only the members this mod uses, written from how it calls them.
package net.minecraft;

public abstract class class_583<T extends class_10017> {
    protected final class_630 root;

    protected class_583(class_630 root) {
        this.root = root;
    }

    public void method_2819(T state) {
    }
}
