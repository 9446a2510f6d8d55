// Stand-in for Minecraft's class_4184: only the members this mod uses, written from how it calls them.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 position = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();
    private float yRot;
    private float xRot;
    private class_1922 area;
    private class_1297 entity;
    private boolean detached;

    /**
     * Only the entity's interpolated angles and eye position are applied, and the detached and
     * mirrored flags change nothing here. Minecraft turns the view round when mirrored and pulls
     * the camera back when detached.
     */
    public void method_19321(class_1922 area, class_1297 entity, boolean detached, boolean mirrored, float partialTick) {
        this.area = area;
        this.entity = entity;
        this.detached = detached;
        method_19325(entity.method_5705(partialTick), entity.method_5695(partialTick));
        class_243 eyes = entity.method_5836(partialTick);
        method_19327(eyes.field_1352, eyes.field_1351, eyes.field_1350);
    }

    protected void method_19327(double x, double y, double z) {
        this.position = new class_243(x, y, z);
    }

    protected void method_19325(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0f);
    }

    public class_243 method_19326() {
        return position;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}
