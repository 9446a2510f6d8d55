// Stand-in for Minecraft's class_290: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_290 {
    public static final VertexFormat field_1592 = new VertexFormat();
}
