package com.rentelin.ep.modules.emote.mixin;

import com.rentelin.ep.modules.emote.EmoteModule;
import com.rentelin.ep.modules.emote.EmoteRenderState;
import com.rentelin.ep.modules.emote.EmoteState;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-frame pose application. Right after the model's angles are set up in
 * {@link class_922#method_4054}, we tween the model's body/leg bones toward the
 * sitting pose based on {@link EmoteRenderState#emote$amount()}.
 */
@Mixin(class_922.class)
public abstract class EmotePoseMixin {

    @Shadow public abstract class_583 method_4038();

    /**
     * Injected right after method_2819 sets the model angles. The edits below start from those
     * angles and are not rewritten by that call.
     */
    @Inject(
            method = "method_4054",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_583;method_2819(Lnet/minecraft/class_10017;)V",
                     shift = At.Shift.AFTER),
            require = 0
    )
    private void emote$pose(class_10042 state, class_4587 pose,
                            class_4597 buffers, int packedLight, CallbackInfo ci) {
        if (!EmoteModule.INSTANCE.isEnabled()) return; // module off: leave the model and `pose` alone
        // The EmoteRenderState cast below is only valid for the type the render-state mixin
        // extends.
        if (!(state instanceof class_10055)) return;

        EmoteRenderState es = (EmoteRenderState) state;
        if (es.emote$pose() != EmoteState.SIT) return; // only the sit pose is handled
        float amt = es.emote$amount();
        if (amt <= 0.001f) return;

        class_583<?> model = method_4038();
        // Only class_591 exposes the bone fields used below; other models are left untouched.
        if (!(model instanceof class_591)) return;

        emote$applySit((class_591) model, amt, pose);
    }

    @Unique
    private static void emote$applySit(class_591 pm, float amt, class_4587 pose) {
        // Forward-reaching legs: the target pitch is a constant.
        //   -1.45 rad ≈ -83° forward reach.
        final float TARGET_LEG_PITCH = -1.45f;

        pm.field_3397.field_3654 = emote$lerp(amt,
                pm.field_3397.field_3654, TARGET_LEG_PITCH);
        pm.field_3392.field_3654 = emote$lerp(amt,
                pm.field_3392.field_3654, TARGET_LEG_PITCH);

        // The two legs use opposite signs, so their rotations mirror each other.
        pm.field_3397.field_3675 = emote$lerp(amt, pm.field_3397.field_3675, -0.32f);
        pm.field_3392.field_3675 = emote$lerp(amt, pm.field_3392.field_3675,  0.32f);

        pm.field_3397.field_3674 = emote$lerp(amt, pm.field_3397.field_3674, -0.05f);
        pm.field_3392.field_3674 = emote$lerp(amt, pm.field_3392.field_3674,  0.05f);

        // Upper body: upright.
        pm.field_3391.field_3654 = emote$lerp(amt, pm.field_3391.field_3654, 0f);

        // Hardcoded sit drop, scaled by the pose intensity.
        float sitDrop = 0.62f;
        // There is no push or pop here, so the translation stays on the caller's stack. Example:
        // amt 0.5 gives an offset of 0.31.
        pose.method_46416(0, sitDrop * amt, 0);
    }

    @Unique
    private static float emote$lerp(float t, float a, float b) {
        // t is not clamped, so values outside 0..1 overshoot. Example: t 0.25, a 0, b -1.45 gives
        // -0.3625.
        return a + (b - a) * t;
    }
}
