// Stand-in for Minecraft's class_2558: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_2558 {
    record class_10609(String command) implements class_2558 {
    }
}
