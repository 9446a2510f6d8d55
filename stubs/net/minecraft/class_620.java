// Stand-in for Minecraft's class_620: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_620 extends class_583<class_10080> {
    private final class_630 head;

    public class_620(class_630 root) {
        super(root);
        this.head = root.method_32086("head");
    }

    public class_630 method_2838() {
        return head;
    }

    public void method_62123(class_10080 state) {
        super.method_2819(state);
    }
}
