// Stand-in for Minecraft's class_11531: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_11531 {
    field_61022
}
