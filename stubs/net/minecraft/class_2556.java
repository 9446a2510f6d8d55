// Stand-in for Minecraft's class_2556: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2556 {
    public static class class_7602 {
    }
}
