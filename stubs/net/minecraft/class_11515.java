// Stand-in for Minecraft's class_11515: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public enum class_11515 {
    ;

    public GpuTextureView method_72024() {
        return null;
    }
}
