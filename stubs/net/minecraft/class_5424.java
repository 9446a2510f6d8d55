// Stand-in for Minecraft's class_5424: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_5424 {
    default float method_30274(float partialTick) {
        return 0f;
    }
}
