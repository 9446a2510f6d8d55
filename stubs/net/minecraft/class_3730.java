// Stand-in for Minecraft's class_3730 (the entity spawn reason): only the members this mod uses, written from how it calls them.
package net.minecraft;

/**
 * No constants here, unlike Minecraft's enum.
 */
public enum class_3730 {
}
