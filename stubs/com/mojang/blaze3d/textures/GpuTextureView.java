// Stand-in for Minecraft's Blaze3D renderer's GpuTextureView: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    @Override
    public void close() {
    }
}
