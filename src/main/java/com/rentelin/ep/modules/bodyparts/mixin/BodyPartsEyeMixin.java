/*
 * Lowers the local player's eye height to match the model that is shifted once both legs are cut.
 */
package com.rentelin.ep.modules.bodyparts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lowers the local player's eye height by 0.85 (never below 0.1) when at least
 * two legs are cut, matching the shifted player model.
 */
@Mixin(net.minecraft.class_1297.class)
public abstract class BodyPartsEyeMixin {

    @Inject(method = "method_5751", at = @At("RETURN"), cancellable = true, require = 0)
    private void bodyparts$lowerEye(CallbackInfoReturnable<Float> cir) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // The cast lets the entity be compared with the client player, so every other entity keeps
        // its normal eye height.
        if (mc.field_1724 == null || (Object) this != mc.field_1724) return;
        if (com.rentelin.ep.modules.bodyparts.BodyParts.legsCut(
                com.rentelin.ep.modules.bodyparts.BodyPartsRuntime.localMask()) < 2) return;
        // Example: a returned 1.62 becomes 0.77; anything under 0.95 would drop below 0.1 and is
        // clamped to 0.1.
        float eye = cir.getReturnValueF() - 0.85F;
        if (eye < 0.1F) eye = 0.1F;
        cir.setReturnValue(eye);
    }
}
