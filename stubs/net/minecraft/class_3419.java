// Stand-in for Minecraft's class_3419: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_3419 {
    field_15250,
    field_15248;
}
