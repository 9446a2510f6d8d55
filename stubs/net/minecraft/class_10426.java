// Stand-in for Minecraft's class_10426: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_10426 extends class_10042 {
}
