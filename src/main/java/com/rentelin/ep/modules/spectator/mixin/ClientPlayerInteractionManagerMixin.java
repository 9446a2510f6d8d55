/*
 * While a locked player is being watched, this class cancels client attacks and entity
 * interactions aimed at the local player. While CameraManager is active, it also blocks
 * interactions made while holding a camera or monitor item. Both hooks use require = 0, so a
 * missing target method skips the hook instead of failing. Neither hook does anything when the
 * module is disabled.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.rentelin.ep.modules.spectator.CamFeature;
import com.rentelin.ep.modules.spectator.CameraManager;
import com.rentelin.ep.modules.spectator.SpectatorModule;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {

    @Inject(method = "method_2918", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$blockSelfAttack(class_1657 attacker, class_1297 target, CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // The target is compared by reference with the client's field_1724, so only that exact
        // entity object is protected.
        if (CamFeature.isWatchingLocked()
                && target == class_310.method_1551().field_1724) {
            ci.cancel();
        }
    }

    @Inject(method = "method_2905", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$blockSelfInteract(class_1657 player, class_1297 entity, class_1268 hand,
            CallbackInfoReturnable<class_1269> cir) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        if (CamFeature.isWatchingLocked()
                && entity == class_310.method_1551().field_1724) {
            // Setting a return value at HEAD skips the original interaction, and both blocked
            // cases report field_5814.
            cir.setReturnValue(class_1269.field_5814);
            return;
        }
        if (CameraManager.isActive()) {
            // The stack is read from the hand actually used, so a camera item in one hand blocks
            // only interactions made with that hand.
            class_1799 held = player.method_5998(hand);
            if (CameraManager.isCameraItem(held) || CameraManager.isMonitorItem(held)) {
                cir.setReturnValue(class_1269.field_5814);
            }
        }
    }
}
