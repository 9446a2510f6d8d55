package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_10080;
import net.minecraft.class_620;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** TimeWarped: hide the villager's "nose" part, a child of the head, while
 *  the warp is active. Same approach as ChickenBeakHideMixin; any failure
 *  finding the part is ignored. */
@Mixin(class_620.class)
public abstract class VillagerNoseHideMixin {
    @Shadow public abstract class_630 method_2838();

    /**
     * TAIL, after the villager model has set up its parts, so this visibility wins for the frame.
     */
    @Inject(method = "method_62123", at = @At("TAIL"), require = 0)
    private void ep$hideNose(class_10080 state, CallbackInfo ci) {
        try {
            boolean warp = MoonState.isWarpActive();
            // Set again on every call, so the nose comes back when the warp ends.
            method_2838().method_32086("nose").field_3665 = !warp;
        } catch (Throwable ignored) {
        }
    }
}
