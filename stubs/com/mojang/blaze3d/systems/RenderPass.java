// Stand-in for Minecraft's Blaze3D renderer's RenderPass: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderPass implements AutoCloseable {
    public void setPipeline(RenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuBuffer buffer) {
    }

    public void bindSampler(String name, GpuTextureView view) {
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.class_5595 indexType) {
    }

    /**
     * Draws nothing; every call here does nothing.
     */
    public void drawIndexed(int baseVertex, int firstIndex, int count, int instanceCount) {
    }

    @Override
    public void close() {
    }
}
