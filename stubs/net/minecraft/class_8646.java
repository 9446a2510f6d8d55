// Stand-in for Minecraft's class_8646: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_8646 {
    field_45156,
    field_45157,
    field_45158;
}
