package com.rentelin.nametagmod.mixin;

import com.rentelin.nametagmod.Streamer;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Streamer mode: overrides the glow color of entities chosen by Streamer.
 */
@Mixin(class_1297.class)
public class EntityMixin {

    /**
     * RETURN lets vanilla compute its color first; it is replaced only for entities Streamer
     * picks, so others keep team colors.
     */
    @Inject(method = "method_22861", at = @At("RETURN"),
            cancellable = true)
    private void anc$streamerGlowColor(CallbackInfoReturnable<Integer> cir) {
        // The glowing flag itself is handled by MinecraftMixin.
        if (Streamer.shouldGlow((class_1297) (Object) this)) {
            // The check is repeated here because an entity that glows through vanilla can also be
            // chosen by Streamer.
            cir.setReturnValue(Streamer.glowColor());
        }
    }
}
