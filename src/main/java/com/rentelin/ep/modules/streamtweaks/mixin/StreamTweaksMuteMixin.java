package com.rentelin.ep.modules.streamtweaks.mixin;

import com.rentelin.ep.modules.streamtweaks.StreamTweaksHide;

import net.minecraft.class_1102;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * "Wycisz ukrytych": a sound at a point that {@link StreamTweaksHide#shouldMuteAt} mutes gets volume
 * 0, so the sound engine does not start it (AbstractSoundInstance.getVolume).
 */
@Mixin(class_1102.class)
public abstract class StreamTweaksMuteMixin {

    /**
     * Runs at RETURN, so only muted positions have the computed volume replaced. require = 0 means
     * a missing target just leaves sounds unmuted.
     */
    @Inject(method = "method_4781", at = @At("RETURN"), cancellable = true, require = 0)
    private void streamtweaks$mute(CallbackInfoReturnable<Float> cir) {
        class_1102 s = (class_1102) (Object) this;
        if (StreamTweaksHide.shouldMuteAt(s.method_4784(), s.method_4779(), s.method_4778())) cir.setReturnValue(0f);
    }
}
