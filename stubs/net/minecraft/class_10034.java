// Stand-in for Minecraft's class_10034: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_10034 extends class_10426 {
    public float field_53403;
    public float field_53404;
    public float field_53405;
    public boolean field_53410;
}
