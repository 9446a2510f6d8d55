// Stand-in for Minecraft's class_5224: only the members this mod uses, written from how it calls them.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
