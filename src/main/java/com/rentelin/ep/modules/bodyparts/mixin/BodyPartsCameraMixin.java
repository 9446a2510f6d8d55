/*
 * After the camera's own update, moves the local player's view to their cut-off head while the
 * head bit is set in the local mask. A head carried by another player puts the view at that
 * player's hand; a loose head puts it 0.3 above the head's stored position. Every other case
 * leaves the camera where the update placed it.
 */
package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.BodyParts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * First-person camera follows the detached head slice (body stays in place).
 */
@Mixin(net.minecraft.class_4184.class)
public abstract class BodyPartsCameraMixin {

    @Shadow
    protected abstract void method_19327(double x, double y, double z);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void bodyparts$headCamera(net.minecraft.class_1922 getter, net.minecraft.class_1297 entity,
                                      boolean detached, boolean mirrored, float delta, CallbackInfo ci) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null || entity != mc.field_1724) return;
        if (!BodyParts.has(
                com.rentelin.ep.modules.bodyparts.BodyPartsRuntime.localMask(),
                BodyParts.HEAD)) return;

        com.rentelin.ep.modules.bodyparts.BodyPartsRuntime.Item head =
                com.rentelin.ep.modules.bodyparts.BodyPartsRuntime.headItem(mc.field_1724.method_5667());
        if (head == null) return;

        net.minecraft.class_243 pos;
        // A non-null holder means some player carries the head; if that player isn't found in the
        // loaded world, the method returns and the camera stays put.
        if (head.holder != null) {
            net.minecraft.class_1657 holder =
                    mc.field_1687 != null ? mc.field_1687.method_18470(head.holder) : null;
            if (holder == null) return;
            pos = com.rentelin.ep.modules.bodyparts.BodyPartsWorldRenderer.handPos(holder, delta);
        } else {
            // Example: a head lying at y 64.0 gives a camera y of 64.3.
            pos = new net.minecraft.class_243(head.x, head.y + 0.3D, head.z);
        }
        // The camera is set to the hand or head position.
        this.method_19327(pos.field_1352, pos.field_1351, pos.field_1350);
    }
}
