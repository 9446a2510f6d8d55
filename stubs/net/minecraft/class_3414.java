// Stand-in for Minecraft's class_3414: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_3414 {
}
