// Stand-in for Minecraft's class_274: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_274 {
    public enum class_275 {
        field_1472,
        field_1471;
    }
}
