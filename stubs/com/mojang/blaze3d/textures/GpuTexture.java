// Stand-in for Minecraft's Blaze3D renderer's GpuTexture: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;

    public GpuTexture(String label, TextureFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    /**
     * Ignores the filter, which the real texture applies.
     */
    public void setTextureFilter(FilterMode filter, boolean useMipmaps) {
    }

    @Override
    public void close() {
    }
}
