package com.rentelin.nametagmod.client;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_1044;
import net.minecraft.class_276;

/** Tekstura wskazujaca na kolor bufora renderu poza ekranem (podglady spectatora, POV widza JDWG). */
public final class FbTexture extends class_1044 {
    private final class_276 fb;

    /**
     * Both getters ask fb on every call and cache nothing, so they return whatever fb holds at
     * that moment.
     */
    public FbTexture(class_276 fb) {
        this.fb = fb;
    }

    @Override
    public GpuTexture method_68004() {
        return fb.method_30277();
    }

    @Override
    public GpuTextureView method_71659() {
        return fb.method_71639();
    }
}
