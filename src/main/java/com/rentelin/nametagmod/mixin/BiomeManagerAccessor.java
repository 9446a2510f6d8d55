package com.rentelin.nametagmod.mixin;

import net.minecraft.class_4543;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the biome manager's private biome zoom seed. */
@Mixin(class_4543.class)
public interface BiomeManagerAccessor {
    /**
     * The accessor reads the field by this intermediary name, so a rename of the field in the
     * mapped class breaks the mixin at load time.
     */
    @Accessor("field_20641")
    long ep$getBiomeZoomSeed();
}
