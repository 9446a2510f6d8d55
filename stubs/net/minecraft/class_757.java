// Stand-in for Minecraft's class_757: only the members this mod uses, written from how it calls them.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    private final class_310 field_4015;
    private final class_4184 camera = new class_4184();

    public class_757(class_310 client) {
        this.field_4015 = client;
    }

    public void method_3192(class_9779 deltaTracker, boolean renderLevel) {
        method_3199();
        if (renderLevel) method_3188(deltaTracker);
    }

    public void method_3188(class_9779 deltaTracker) {
        float partialTick = deltaTracker.method_60637(true);
        method_3196(camera, partialTick, true);
        method_3186(new class_4587(), partialTick);
        method_3172(partialTick, true, new Matrix4f());
    }

    private void method_3172(float partialTick, boolean renderHand, Matrix4f viewModelMatrix) {
    }

    private void method_3186(class_4587 pose, float partialTick) {
    }

    /**
     * Always 70 here, whatever the FOV option or effects; the game computes it from both.
     */
    private float method_3196(class_4184 camera, float partialTick, boolean useFovSetting) {
        return 70f;
    }

    private void method_3199() {
        field_4015.method_1560();
    }
}
