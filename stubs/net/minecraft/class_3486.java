// Stand-in for Minecraft's class_3486: only the members this mod uses, written from how it calls them.
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3611> field_15517 = new class_6862<>(class_2960.method_60656("water"));
}
