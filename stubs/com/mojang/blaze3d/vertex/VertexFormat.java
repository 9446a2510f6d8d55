// Stand-in for Minecraft's Blaze3D renderer's VertexFormat: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum class_5596 {
        field_27382
    }

    public enum class_5595 {
    }
}
