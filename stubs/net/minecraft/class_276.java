// Stand-in for Minecraft's class_276: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class class_276 {
    public int field_1482;
    public int field_1481;
    private final String label;
    private final boolean useDepth;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;

    public class_276(String label, boolean useDepth) {
        this.label = label;
        this.useDepth = useDepth;
    }

    public GpuTexture method_30277() {
        return colorTexture;
    }

    public GpuTextureView method_71639() {
        return colorTextureView;
    }

    public void method_1238() {
    }
}
