package com.rentelin.ep.modules.jdwg;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_9779;

/** Render widoku (POV) widza do osobnego bufora, pokazywanego na oknie pokoju. */
public final class JdwgCapture {
    private JdwgCapture() {}

    /** Widz, ktorego POV jest wlasnie renderowany; null poza tym renderem. */
    public static class_742 getTarget() {
        return null;
    }

    public static void capture(class_310 mc, class_757 gameRenderer, class_9779 deltaTracker) {
    }

    public static class_2960 textureId() {
        return null;
    }
}
