/*
 * Injects at the head of the dispatcher's per-entity render check and answers false for entities
 * the hide rule picks, so they are dropped before any drawing; every other entity goes through the
 * original check, including its frustum test.
 */
package com.rentelin.ep.modules.streamtweaks.mixin;

import com.rentelin.ep.modules.streamtweaks.StreamTweaksHide;

import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * "Ukryj graczy w pobliżu": a player that {@link StreamTweaksHide#shouldHideModel} hides is not
 * rendered at all (EntityRenderDispatcher.shouldRender answers false).
 */
@Mixin(class_898.class)
public abstract class StreamTweaksHideModelMixin {

    /**
     * With require = 0, a target method that cannot be found does not stop the game from starting;
     * the injection is then simply absent.
     */
    @Inject(method = "method_3950", at = @At("HEAD"), cancellable = true, require = 0)
    private void streamtweaks$hideModel(class_1297 entity, class_4604 frustum, double camX, double camY,
                                        double camZ, CallbackInfoReturnable<Boolean> cir) {
        if (StreamTweaksHide.shouldHideModel(entity)) cir.setReturnValue(false);
    }
}
