/*
 * While a locked player is being watched and the module is enabled, this cancels method_55805 at
 * its start, so nothing that method draws appears. Otherwise the method runs unchanged, and
 * require = 0 means a missing target method leaves the HUD as it was.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.rentelin.ep.modules.spectator.CamFeature;
import com.rentelin.ep.modules.spectator.SpectatorModule;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {

    @Inject(method = "method_55805", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$hideHotbar(class_332 context,
                                      class_9779 tickCounter,
                                      CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        if (CamFeature.isWatchingLocked()) {
            ci.cancel();
        }
    }
}
