/*
 * Hooks the value returned by Sodium's LevelSlice.getBlockState, and when the config flag is on,
 * replaces one block type below a set height with another block's default state; @Pseudo and
 * require = 0 let loading continue without Sodium or this method.
 */
package dev.syriria.mixin.sodium;

import dev.syriria.SyriRiaConfig;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net/caffeinemc/mods/sodium/client/world/LevelSlice", remap = false)
public class SodiumLevelSliceMixin {

    // Swaps bedrock below the configured height for another block when admin hiding is on.
    @Inject(method = "getBlockState(III)Lnet/minecraft/class_2680;",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void syriria$hideBedrock(int x, int y, int z, CallbackInfoReturnable<class_2680> cir) {
        // Config is read on every call, so a changed setting affects later lookups.
        SyriRiaConfig cfg = SyriRiaConfig.get();
        if (!cfg.adminHide) return;
        class_2680 state = cir.getReturnValue();
        // The y check is strict: with adminHideBelowY = 0, y = 0 is kept and y = -1 is swapped.
        if (state != null && state.method_27852(class_2246.field_9987) && y < cfg.adminHideBelowY) {
            cir.setReturnValue(class_2246.field_28888.method_9564());
        }
    }
}
