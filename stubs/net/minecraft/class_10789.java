// Stand-in for Minecraft's class_10789: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_10789 {
    field_60031
}
