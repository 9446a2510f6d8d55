// Stand-in for Minecraft's class_1792: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_1792 {
}
