package com.rentelin.nametagmod.mixin;

import net.minecraft.class_597;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** TimeWarped: expose the quadruped model's head ModelPart, one accessor for
 *  every model built on it. */
@Mixin(class_597.class)
public interface QuadrupedHeadAccessor {
    /**
     * Declared on the quadruped base model, so it works for pig, cow and sheep models alike.
     */
    @Accessor("field_3535")
    class_630 ep$getHead();
}
