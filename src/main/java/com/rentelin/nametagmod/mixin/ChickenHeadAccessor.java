/*
 * Generates a getter on the chicken model for its head part, the same field ChickenBeakHideMixin
 * shadows directly.
 */
package com.rentelin.nametagmod.mixin;

import net.minecraft.class_558;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** TimeWarped: expose the chicken head ModelPart. */
@Mixin(class_558.class)
public interface ChickenHeadAccessor {
    @Accessor("field_3344")
    class_630 ep$getHead();
}
