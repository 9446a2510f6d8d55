// Stand-in for Minecraft's class_442: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }
}
