// Stand-in for Minecraft's class_1934: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_1934 {
    field_9215,
    field_9220,
    field_9216,
    field_9219;
}
