// Stand-in for Minecraft's Blaze3D renderer's GpuBuffer: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
    private final int size;

    public GpuBuffer(int size) {
        this.size = size;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    @Override
    public void close() {
    }
}
