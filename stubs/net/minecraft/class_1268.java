// Stand-in for Minecraft's class_1268: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810;
}
