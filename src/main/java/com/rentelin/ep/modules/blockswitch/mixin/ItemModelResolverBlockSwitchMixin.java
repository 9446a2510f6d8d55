package com.rentelin.ep.modules.blockswitch.mixin;

import com.rentelin.ep.modules.blockswitch.BlockSwitchModule;
import com.rentelin.ep.modules.blockswitch.BlockSwitchState;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_7923;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * BlockSwitch: model trzymanego/renderowanego przedmiotu. Przed rozwiazaniem
 * modelu stan renderu wypelniany jest dla itemu zamiennika, a do tozsamosci
 * modelu dopisywany jest element "bs:<id zamiennika>". Oryginalne wywolanie
 * jest potem anulowane.
 */
@Mixin(class_10442.class)
public abstract class ItemModelResolverBlockSwitchMixin {

    // blokuje rekurencje przy wolaniu tej samej metody dla zamiennika
    private static final ThreadLocal<Boolean> BS_IGUARD = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * HEAD injection with cancel, so when the swap succeeds the original body never runs for the
     * base stack.
     */
    @Inject(method = "method_65596", at = @At("HEAD"), cancellable = true, require = 0)
    private void bs$swapItemModel(class_10444 rs, class_1799 stack, class_811 ctx,
                                  class_1937 level,
                                  class_1309 entity, int seed, CallbackInfo ci) {
        // The recursive call below enters this hook again; the guard makes that inner call resolve
        // the replacement stack normally.
        if (BS_IGUARD.get()) return;
        if (!BlockSwitchModule.INSTANCE.isEnabled()) return;
        if (!BlockSwitchState.active()) return;
        if (stack == null || stack.method_7960()) return;
        class_1792 repl = BlockSwitchState.getReplacementItem(stack.method_7909());
        if (repl == null) return;
        BS_IGUARD.set(Boolean.TRUE);
        try {
            ((class_10442) (Object) this).method_65596(rs, new class_1799(repl), ctx, level, entity, seed);
            // Extra identity element, for example "bs:" followed by the registry id, keeps the
            // swapped render state distinct from the base item's state.
            rs.method_70946("bs:" + class_7923.field_41178.method_10221(repl));
            // If anything above throws, cancel is skipped and the original method then fills rs
            // for the real stack.
            ci.cancel(); // rs juz ma model zamiennika
        } catch (Throwable t) {
            // zamiennik niedostepny - zostaje normalny model
        } finally {
            BS_IGUARD.set(Boolean.FALSE);
        }
    }
}
