// Stand-in for Minecraft's class_1944: only the members this mod uses, written from how it calls them.
package net.minecraft;

public enum class_1944 {
    field_9284;
}
