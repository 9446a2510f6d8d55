package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_10053;
import net.minecraft.class_2960;
import net.minecraft.class_932;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * TimeWarped: while the warp is active, pigs are drawn with the EYELESS
 * texture, swapped in by a HEAD cancel of the renderer's texture lookup.
 */
@Mixin(class_932.class)
public class PigEyesMixin {

    /**
     * A HEAD cancel skips vanilla only during the warp, so other mods that change the pig texture
     * still work when it is off.
     */
    @Inject(method = "method_4087", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void ep$eyeless(class_10053 state,
                            CallbackInfoReturnable<class_2960> cir) {
        if (MoonState.isWarpActive()) cir.setReturnValue(MoonState.EYELESS_PIG);
    }
}
