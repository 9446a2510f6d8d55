package com.rentelin.ep.modules.spectator.mixin;

import net.minecraft.class_276;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the client's framebuffer field so it can be read and replaced.
 */
@Mixin(class_310.class)
public interface MinecraftClientFbAccessor {
    @Accessor("field_1689")
    class_276 spectatorhands$getFramebuffer();

    @Mutable
    @Accessor("field_1689")
    void spectatorhands$setFramebuffer(class_276 fb);
}
