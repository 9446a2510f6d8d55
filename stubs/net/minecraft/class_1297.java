// Stand-in for Minecraft's class_1297: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    public double field_6038;
    public double field_5971;
    public double field_5989;
    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected float pitch;
    protected float width = 0.6f;
    protected float height = 1.8f;
    protected UUID uuid = UUID.randomUUID();
    protected boolean removed;
    protected boolean invisible;
    protected boolean onGround;
    protected boolean sneaking;
    protected boolean submerged;
    protected class_1297 vehicle;

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Gives the runtime class's simple name, not the entity type's translated name as in
     * Minecraft.
     */
    public class_2561 method_5477() {
        return class_2561.method_43470(getClass().getSimpleName());
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void method_5814(double x, double y, double z) {
        this.x = this.field_6038 = x;
        this.y = this.field_5971 = y;
        this.z = this.field_5989 = z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /**
     * Ignores tickDelta and returns the current pitch; Minecraft interpolates from the previous
     * tick's value, and the yaw overload below works the same way.
     */
    public float method_5695(float tickDelta) {
        return pitch;
    }

    public float method_5705(float tickDelta) {
        return yaw;
    }

    public float method_17682() {
        return height;
    }

    public float method_5751() {
        return height * 0.85f;
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    /**
     * Ignores tickDelta, so the eye position is never interpolated between ticks as it is in
     * Minecraft.
     */
    public class_243 method_5836(float tickDelta) {
        return method_33571();
    }

    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(pitch, yaw);
    }

    public class_243 method_5720() {
        return method_5828(1.0f);
    }

    public class_238 method_5829() {
        double r = width / 2.0;
        return new class_238(x - r, y, z - r, x + r, y + height, z + r);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public boolean method_31481() {
        return removed;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_18276() {
        return sneaking;
    }

    public boolean method_5869() {
        return submerged;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    /**
     * Always true, so no entity is culled by distance as Minecraft's check would do.
     */
    public boolean method_5727(double x, double y, double z) {
        return true;
    }

    /**
     * Always white, as if the entity had no team; Minecraft returns the team's colour when there
     * is one.
     */
    public int method_22861() {
        return 0xFFFFFF;
    }
}
