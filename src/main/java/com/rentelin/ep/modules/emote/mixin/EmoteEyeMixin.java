package com.rentelin.ep.modules.emote.mixin;

import com.rentelin.ep.modules.emote.EmoteModule;
import com.rentelin.ep.modules.emote.EmoteState;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lowers the player's eye height while sitting, so the camera moves with the
 * lowered body.
 *
 * Only applies to the local player, and only while it is in the sneaking pose.
 * The result never drops below 0.1.
 */
@Mixin(class_1297.class)
public abstract class EmoteEyeMixin {

    /** Eye sits 0.4 blocks lower when sitting. */
    private static final float SIT_EYE_OFFSET = 0.4f;

    /**
     * Runs at RETURN, so the vanilla value is computed first and only adjusted here. require = 0
     * lets the game load even if the target method is not found.
     */
    @Inject(method = "method_5751", at = @At("RETURN"), cancellable = true,
            require = 0)
    private void emote$lowerEye(CallbackInfoReturnable<Float> cir) {
        if (!EmoteModule.INSTANCE.isEnabled()) return;
        if (!EmoteState.isSitting()) return;

        class_310 mc = class_310.method_1551();
        // The mixin applies to every instance of the target class, so this limits it to the local
        // player.
        if ((Object) this != mc.field_1724) return;
        if (!mc.field_1724.method_18276()) return; // only while in the sneaking pose

        // Example: a returned 1.27 becomes 0.87. Any returned value below 0.5 is clamped to 0.1.
        float eye = cir.getReturnValue() - SIT_EYE_OFFSET;
        if (eye < 0.1f) eye = 0.1f;
        cir.setReturnValue(eye);
    }
}
