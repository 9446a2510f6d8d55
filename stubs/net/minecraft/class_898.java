// Stand-in for Minecraft's class_898: only the members this mod uses, written from how it calls them.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    private final Quaternionf cameraOrientation = new Quaternionf();

    /**
     * Always null here; the game returns a renderer.
     */
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        return null;
    }

    public Quaternionf method_24197() {
        return cameraOrientation;
    }

    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double camX, double camY, double camZ) {
        return false;
    }

    public <E extends class_1297> void method_62424(E entity, double x, double y, double z, float partialTick,
            class_4587 pose, class_4597 buffers, int light) {
    }
}
