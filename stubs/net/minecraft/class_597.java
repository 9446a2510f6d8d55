// Stand-in for Minecraft's class_597: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_597<T extends class_10042> extends class_583<T> {
    protected final class_630 field_3535;

    protected class_597(class_630 root) {
        super(root);
        this.field_3535 = root.method_32086("head");
    }
}
