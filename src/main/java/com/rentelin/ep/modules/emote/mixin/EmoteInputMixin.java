package com.rentelin.ep.modules.emote.mixin;

import com.rentelin.ep.modules.emote.EmoteModule;
import com.rentelin.ep.modules.emote.EmoteState;

import net.minecraft.class_10185;
import net.minecraft.class_310;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forces the sneak flag on {@link class_10185} while sitting. The work is done
 * at the end of the input tick so the underlying method can't reset it; the
 * immutable input record is swapped for a copy that has sneak set.
 *
 * Not applied while the player rides a vehicle. A short grace period right
 * after sitting down lets directional keys through without forcing sneak.
 */
@Mixin(class_743.class)
public abstract class EmoteInputMixin {

    /**
     * Runs at TAIL, so the method has finished writing field_54155 and cannot overwrite the copy
     * made below. require = 0 keeps loading if the target is absent.
     */
    @Inject(method = "method_3129", at = @At("TAIL"), require = 0)
    private void emote$forceCrouch(CallbackInfo ci) {
        if (!EmoteModule.INSTANCE.isEnabled()) return;
        if (!EmoteState.isSitting()) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        if (mc.field_1724.method_5765()) return;

        // The cast goes through Object because the mixin class is not statically a class_744.
        class_744 self = (class_744) (Object) this;
        class_10185 input = self.field_54155;
        if (input == null) return;
        if (input.comp_3164()) return; // already sneaking

        // Grace period: within 250 ms of sitting, a held directional key skips the forced sneak.
        if (System.currentTimeMillis() - EmoteState.sinceMs() <= 250L
                && (input.comp_3159() || input.comp_3160()
                        || input.comp_3161() || input.comp_3162())) return;

        // The record is immutable, so it is replaced whole. Arguments must follow the record's
        // component order: the sixth is forced to true, and every other component is copied
        // unchanged.
        self.field_54155 = new class_10185(
                input.comp_3159(),
                input.comp_3160(),
                input.comp_3161(),
                input.comp_3162(),
                input.comp_3163(),
                true,
                input.comp_3165()
        );
    }
}
