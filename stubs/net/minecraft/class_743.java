// Stand-in for Minecraft's class_743: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 settings;

    public class_743(class_315 settings) {
        this.settings = settings;
    }

    public void method_3129() {
    }
}
