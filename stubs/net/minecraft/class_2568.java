// Stand-in for Minecraft's class_2568: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_2568 {
    record class_10613(class_2561 value) implements class_2568 {
    }
}
