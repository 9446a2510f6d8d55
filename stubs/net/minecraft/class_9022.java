// Stand-in for Minecraft's class_9022: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_9022 {
    class_5250 method_55425(int number);
}
