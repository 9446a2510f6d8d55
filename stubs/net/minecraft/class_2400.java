// Stand-in for Minecraft's class_2400: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2400 implements class_2394 {
}
