// Stand-in for Minecraft's class_11532: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_11532 {
    public void method_72170(class_11531 group) {
    }
}
