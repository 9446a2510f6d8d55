package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_10750;
import net.minecraft.class_2960;
import net.minecraft.class_884;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * TimeWarped: while the warp is active, cows are drawn with the EYELESS
 * texture. Same HEAD-cancel swap as PigEyesMixin.
 */
@Mixin(class_884.class)
public class CowEyesMixin {

    /**
     * require = 0 lets the game start without this swap if the target method is not found.
     */
    @Inject(method = "method_67474", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void ep$eyeless(class_10750 state,
                            CallbackInfoReturnable<class_2960> cir) {
        if (MoonState.isWarpActive()) cir.setReturnValue(MoonState.EYELESS_COW);
    }
}
