// Stand-in for Minecraft's class_5609: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_5609 {
    private final class_5610 root = new class_5610(new class_5606(), class_5603.ZERO);

    public class_5610 method_32111() {
        return root;
    }
}
