// Stand-in for Minecraft's class_10055: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_10055 extends class_10034 {
    public class_8685 field_53520;
    public boolean field_53532;
}
