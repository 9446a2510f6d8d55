package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_10009;
import net.minecraft.class_558;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** TimeWarped: hide the chicken's beak while the warp is active, and show it
 *  again when the warp ends. The beak is looked up as a child of the head
 *  part; any failure there is ignored. See ChickenEyesMixin. */
@Mixin(class_558.class)
public abstract class ChickenBeakHideMixin {
    /**
     * Shadowed head part; the beak is found by name under it on every call.
     */
    @Shadow @Final private class_630 field_3344;

    /**
     * TAIL runs after the model has set up its parts for this frame, so the visibility set here is
     * the last word for the frame.
     */
    @Inject(method = "method_62073", at = @At("TAIL"), require = 0)
    private void ep$hideBeak(class_10009 state, CallbackInfo ci) {
        try {
            boolean warp = MoonState.isWarpActive();
            // Visibility is written on every call, so the beak comes back on the first frame after
            // the warp ends.
            field_3344.method_32086("beak").field_3665 = !warp;
        } catch (Throwable ignored) {
            // Part missing or structured differently - non-fatal.
        }
    }
}
