/*
 * Runs at the start of the sheep renderer's texture lookup and, while MoonState reports the warp
 * active, returns the eyeless sheep texture instead of running the lookup.
 */
package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_10063;
import net.minecraft.class_2960;
import net.minecraft.class_941;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** TimeWarped: sheep - same EYELESS texture swap as CowEyesMixin. */
@Mixin(class_941.class)
public class SheepEyesMixin {

    @Inject(method = "method_4106", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void ep$eyeless(class_10063 state,
                            CallbackInfoReturnable<class_2960> cir) {
        // The flag is checked on every call, so the normal texture comes back as soon as the warp
        // ends.
        if (MoonState.isWarpActive()) cir.setReturnValue(MoonState.EYELESS_SHEEP);
    }
}
