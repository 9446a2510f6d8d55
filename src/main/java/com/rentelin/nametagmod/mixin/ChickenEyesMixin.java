package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_10009;
import net.minecraft.class_2960;
import net.minecraft.class_882;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** TimeWarped: while the warp is active, chickens are drawn with the EYELESS
 *  texture. HEAD cancel of the renderer's texture lookup swaps it in. See
 *  ChickenBeakHideMixin. */
@Mixin(class_882.class)
public class ChickenEyesMixin {

    /**
     * The cancel replaces the whole texture lookup during the warp; outside it the vanilla method
     * runs unchanged.
     */
    @Inject(method = "method_3892", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void ep$eyeless(class_10009 state,
                            CallbackInfoReturnable<class_2960> cir) {
        if (MoonState.isWarpActive()) cir.setReturnValue(MoonState.EYELESS_CHICKEN);
    }
}
