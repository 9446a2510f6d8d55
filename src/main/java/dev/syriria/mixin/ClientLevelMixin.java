package dev.syriria.mixin;

import dev.syriria.SyriRiaConfig;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public class ClientLevelMixin {

    /**
     * Post-filter for class_1937.method_8320(class_2338). When adminHide is on,
     * bedrock below adminHideBelowY is reported as the default state of
     * class_2246.field_28888 instead.
     */
    @Inject(method = "method_8320",
            at = @At("RETURN"), cancellable = true)
    private void syriria$hideBedrock(class_2338 pos, CallbackInfoReturnable<class_2680> cir) {
        // This runs on every block-state read, so it only reads config and compares. The test is
        // strictly below: with adminHideBelowY 5, bedrock at y 4 is replaced and bedrock at y 5 is
        // kept. Only the client's level is filtered: in single player the integrated server's
        // levels share this class and must keep the real state.
        if (!((Object) this instanceof class_638)) return;
        SyriRiaConfig cfg = SyriRiaConfig.get();
        if (!cfg.adminHide) return;
        class_2680 state = cir.getReturnValue();
        // A null state passes through unchanged.
        if (state == null) return;
        if (state.method_27852(class_2246.field_9987)
                && pos.method_10264() < cfg.adminHideBelowY) {
            cir.setReturnValue(class_2246.field_28888.method_9564());
        }
    }
}
