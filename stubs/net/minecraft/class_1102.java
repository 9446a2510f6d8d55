// Stand-in for Minecraft's class_1102 (abstract sound instance): only the members this mod uses, written from how it calls them.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected float volume;
    protected double x;
    protected double y;
    protected double z;

    public float method_4781() {
        return volume;
    }

    public double method_4784() {
        return x;
    }

    public double method_4779() {
        return y;
    }

    public double method_4778() {
        return z;
    }
}
