// Stand-in for Minecraft's class_4081: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_4081 {
    field_18271,
    field_18272,
    field_18273;
}
