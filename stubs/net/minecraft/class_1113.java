// Stand-in for Minecraft's class_1113: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_1113 {
}
