package com.rentelin.ep.modules.jdwg.mixin;

import net.minecraft.class_276;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for the main framebuffer field ({@code field_1689}), so it can be
 * read and swapped.
 */
@Mixin(class_310.class)
public interface JdwgMinecraftFbAccessor {
    @Accessor("field_1689")
    class_276 jdwg$getFramebuffer();

    @Mutable
    @Accessor("field_1689")
    void jdwg$setFramebuffer(class_276 framebuffer);
}
