// Stand-in for Minecraft's class_10042: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53446;
    public float field_53447;
    public float field_53448;
    public float field_53449;
    public float field_53450;
    public float field_53451;
}
