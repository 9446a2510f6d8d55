/*
 * Reports bedrock below adminHideBelowY as the default state of class_2246.field_28888 for reads
 * through class_2818.method_8320, with no check on which level the chunk belongs to.
 */
package dev.syriria.mixin;

import dev.syriria.SyriRiaConfig;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2818.class)
public class LevelChunkMixin {

    /** Post-filter for method_8320(class_2338): bedrock below adminHideBelowY reads as class_2246.field_28888. */
    @Inject(method = "method_8320", at = @At("RETURN"), cancellable = true)
    private void syriria$hideBedrock(class_2338 pos, CallbackInfoReturnable<class_2680> cir) {
        SyriRiaConfig cfg = SyriRiaConfig.get();
        if (!cfg.adminHide) return;
        class_2680 state = cir.getReturnValue();
        if (state == null) return;
        // The Y test is strict: with adminHideBelowY 0, bedrock at y -1 is replaced and bedrock at
        // y 0 is kept. Every other state passes through unchanged.
        if (state.method_27852(class_2246.field_9987) && pos.method_10264() < cfg.adminHideBelowY) {
            cir.setReturnValue(class_2246.field_28888.method_9564());
        }
    }
}
