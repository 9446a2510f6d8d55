// Stand-in for Minecraft's class_10017: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_10017 {
    public double field_53325;
    public double field_53326;
    public double field_53327;
    public float field_53328;
    public float field_53330;
    public boolean field_53333;
    public class_2561 field_53337;
    public class_243 field_53338;
}
