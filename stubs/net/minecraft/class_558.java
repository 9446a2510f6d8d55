// Stand-in for Minecraft's class_558: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_558 extends class_583<class_10009> {
    private final class_630 field_3344;

    public class_558(class_630 root) {
        super(root);
        this.field_3344 = root.method_32086("head");
    }

    public void method_62073(class_10009 state) {
        super.method_2819(state);
    }
}
