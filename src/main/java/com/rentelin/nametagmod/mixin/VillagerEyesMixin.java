/*
 * Short-circuits the villager renderer's texture lookup: while the warp is active the eyeless
 * villager texture is returned and vanilla's lookup never runs; otherwise the lookup proceeds
 * unchanged.
 */
package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_10080;
import net.minecraft.class_2960;
import net.minecraft.class_963;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * TimeWarped: VILLAGERS - same EYELESS texture swap as CowEyesMixin. See
 * VillagerNoseHideMixin for the nose.
 */
@Mixin(class_963.class)
public class VillagerEyesMixin {

    /**
     * require = 0: if the lookup method is not found, villagers keep their normal texture and
     * launch continues.
     */
    @Inject(method = "method_4151", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void ep$eyeless(class_10080 state,
                            CallbackInfoReturnable<class_2960> cir) {
        if (MoonState.isWarpActive()) cir.setReturnValue(MoonState.EYELESS_VILLAGER);
    }
}
