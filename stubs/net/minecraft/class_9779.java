// Stand-in for Minecraft's class_9779: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean runsNormally);
}
