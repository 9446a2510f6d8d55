// Stand-in for Minecraft's class_744: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = new class_10185(false, false, false, false, false, false, false);
}
