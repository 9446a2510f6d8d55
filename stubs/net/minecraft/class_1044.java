// Stand-in for Minecraft's class_1044: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class class_1044 {
    protected GpuTexture texture;
    protected GpuTextureView textureView;

    public GpuTexture method_68004() {
        return texture;
    }

    public GpuTextureView method_71659() {
        return textureView;
    }
}
