package com.rentelin.nametagmod.mixin;

import com.rentelin.nametagmod.Streamer;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Streamer mode: core glow. Short-circuits the glow check to true for exactly
 * the entities Streamer chose; the color comes from EntityMixin.
 */
@Mixin(class_310.class)
public class MinecraftMixin {

    /**
     * Only true is ever forced; a false from Streamer leaves vanilla to decide, so normal glowing
     * still works.
     */
    @Inject(method = "method_27022", at = @At("HEAD"), cancellable = true)
    private void anc$streamerGlow(class_1297 entity,
                                  CallbackInfoReturnable<Boolean> cir) {
        if (Streamer.shouldGlow(entity)) cir.setReturnValue(true);
    }
}
