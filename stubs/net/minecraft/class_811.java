// Stand-in for Minecraft's class_811: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_811 {
    field_4321;
}
