// Stand-in for Minecraft's Blaze3D renderer's RenderSystem: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static GpuBuffer getQuadVertexBuffer() {
        return new GpuBuffer(0);
    }

    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 drawMode) {
        return new class_5590();
    }

    public static class class_5590 {
        public GpuBuffer method_68274(int requiredSize) {
            return new GpuBuffer(requiredSize);
        }

        public VertexFormat.class_5595 method_31924() {
            // Always null here; the game's version returns an index type.
            return null;
        }
    }
}
