// Stand-in for Minecraft's class_2874 (dimension type): only the members this mod uses, written from how it calls them.
package net.minecraft;

public record class_2874(boolean comp_642) {
}
