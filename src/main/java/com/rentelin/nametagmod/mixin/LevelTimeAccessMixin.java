package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_5424;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * An injector in an interface hooks the default method, so it covers every class that does not
 * override it.
 */
@Mixin(class_5424.class)
public interface LevelTimeAccessMixin {
    // Hooks the interface default for the time of day and, while the warp is
    // active, replaces its result with the warped value.
    // require = 0: a miss is a silent no-op, never a launch failure.
    @Inject(method = "method_30274", at = @At("RETURN"),
            cancellable = true, require = 0)
    private void ep$warpTimeOfDay(float partialTick,
                                  CallbackInfoReturnable<Float> cir) {
        // With the warp off the vanilla value passes through untouched.
        if (!MoonState.isWarpActive()) return;
        // The warp is computed from vanilla's value and the wall-clock time.
        cir.setReturnValue(MoonState.warpedTimeOfDay(
                cir.getReturnValueF(), System.currentTimeMillis()));
    }
}
