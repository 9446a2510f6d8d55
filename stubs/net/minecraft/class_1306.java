// Stand-in for Minecraft's class_1306: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_1306 {
    field_6182,
    field_6183;
}
