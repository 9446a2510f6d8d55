// Stand-in for Minecraft's class_11540: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_11540 extends class_10444 {
}
