// Stand-in for Minecraft's class_6382: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_6382 {
}
