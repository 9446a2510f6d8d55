// Stand-in for Minecraft's Blaze3D renderer's GpuBufferSlice: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
}
