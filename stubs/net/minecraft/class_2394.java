// Stand-in for Minecraft's class_2394: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_2394 {
}
