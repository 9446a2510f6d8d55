package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.BodyParts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the first-person hand whose arm was cut off.
 *
 * <p>Hooks {@code method_3228} at {@code HEAD}; when the local player's
 * corresponding arm is cut, the call is cancelled, so neither the arm nor the
 * item is rendered. {@code require = 0}: if the hooked method isn't present at
 * runtime the worst case is the arm still drawn as before, never a crash.
 * Local player only.</p>
 */
@Mixin(net.minecraft.class_759.class)
public abstract class BodyPartsFirstPersonHandMixin {

    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true, require = 0)
    private void bodyparts$hideLocalArm(net.minecraft.class_742 player, float delta, float pitch,
                                        net.minecraft.class_1268 hand, float swingProgress,
                                        net.minecraft.class_1799 item, float equipProgress,
                                        net.minecraft.class_4587 poses,
                                        net.minecraft.class_4597 buffers, int light,
                                        CallbackInfo ci) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null || player != mc.field_1724) return;
        int m = com.rentelin.ep.modules.bodyparts.BodyPartsRuntime.localMask();
        // Mask 0 means nothing is cut, so the hand is drawn as usual.
        if (m == 0) return;
        // The hand on the right arm (the main hand unless the player is left-handed) needs bit 2
        // cut and the other bit 1; cancelling drops both the arm and whatever it holds.
        int needed = ((hand == net.minecraft.class_1268.field_5808)
                == (player.method_6068() == net.minecraft.class_1306.field_6183))
                ? BodyParts.RIGHT_ARM
                : BodyParts.LEFT_ARM;
        if (BodyParts.has(m, needed)) {
            ci.cancel();
        }
    }
}
