package com.rentelin.ep.modules.blockswitch.mixin;

import com.rentelin.ep.modules.blockswitch.BlockSwitchModule;
import com.rentelin.ep.modules.blockswitch.BlockSwitchState;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_773;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zwraca model bloku ZAMIENNIKA zamiast modelu bloku bazowego, wiec zamieniony
 * blok wyglada jak zamiennik takze ksztaltem. Metoda nie jest nadpisywana -
 * po jej wyniku liczymy model zamiennika osobno; jesli wyjdzie null albo
 * wyjatek, zostaje oryginalny wynik.
 */
@Mixin(class_773.class)
public abstract class BlockModelShaperMixin {

    // blokuje rekurencje przy wolaniu tej samej metody dla zamiennika
    private static final ThreadLocal<Boolean> BS_GUARD = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Runs after the normal lookup, so the base model is already computed and is kept whenever the
     * replacement cannot be resolved.
     */
    @Inject(method = "method_3335", at = @At("RETURN"), cancellable = true, require = 0)
    private void bs$swapModel(class_2680 state, CallbackInfoReturnable<class_1087> cir) {
        // The nested call below re-enters this same hook; without this early return the
        // replacement's own lookup would be swapped again and could recurse.
        if (BS_GUARD.get()) return;
        if (!BlockSwitchModule.INSTANCE.isEnabled()) return;
        if (!BlockSwitchState.active()) return;
        // Replacement is looked up by block, so every state of a block maps to the replacement's
        // default state, and the base state's properties are not carried over.
        class_2248 repl = BlockSwitchState.getReplacement(state.method_26204());
        if (repl == null) return;
        BS_GUARD.set(Boolean.TRUE);
        try {
            class_1087 m = ((class_773) (Object) this).method_3335(repl.method_9564());
            if (m != null) {
                cir.setReturnValue(m);
            }
        } catch (Throwable t) {
            // model zamiennika niedostepny -> zostaje model bazowy
        } finally {
            // Reset in finally so that a throw from the nested lookup cannot leave the guard set
            // on this thread and silently disable swapping for it.
            BS_GUARD.set(Boolean.FALSE);
        }
    }

    // Czastki bloku maja wygladac jak zamiennik, nie jak blok bazowy.
    @Inject(method = "method_3339", at = @At("RETURN"), cancellable = true, require = 0)
    private void bs$swapParticle(class_2680 state, CallbackInfoReturnable<class_1058> cir) {
        // Same per-thread guard as the model hook; both hooks share it, so a particle lookup made
        // inside a model swap is not swapped.
        if (BS_GUARD.get()) return;
        if (!BlockSwitchModule.INSTANCE.isEnabled()) return;
        if (!BlockSwitchState.active()) return;
        class_2248 repl = BlockSwitchState.getReplacement(state.method_26204());
        if (repl == null) return;
        BS_GUARD.set(Boolean.TRUE);
        try {
            // Only a non-null sprite replaces the result; a null or a throw keeps the base block's
            // particle.
            class_1058 s = ((class_773) (Object) this).method_3339(repl.method_9564());
            if (s != null) cir.setReturnValue(s);
        } catch (Throwable t) {
            // zostaje oryginalna czastka - nie zabijamy renderu
        } finally {
            BS_GUARD.set(Boolean.FALSE);
        }
    }
}
