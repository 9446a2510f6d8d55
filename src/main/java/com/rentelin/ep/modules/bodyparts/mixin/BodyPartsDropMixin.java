package com.rentelin.ep.modules.bodyparts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the body-part items react when the local player drops the held item.
 */
@Mixin(net.minecraft.class_746.class)
public abstract class BodyPartsDropMixin {

    /**
     * HEAD injection, so our handler sees the held stack before vanilla removes it.
     */
    @Inject(method = "method_7290", at = @At("HEAD"), require = 0)
    private void bodyparts$dropPart(boolean fullStack,
                                    CallbackInfoReturnable<Boolean> cir) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        // Not cancelled: the vanilla drop still runs.
        com.rentelin.ep.modules.bodyparts.BodyPartItems.onDrop(net.minecraft.class_310.method_1551());
    }
}
