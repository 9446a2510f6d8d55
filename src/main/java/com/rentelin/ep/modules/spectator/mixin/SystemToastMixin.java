/*
 * This drops one kind of toast before method_1999 handles it. When the module is enabled and the
 * toast is a class_370 whose method_1989 returns field_47589, the call is cancelled; every other
 * toast passes through.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.rentelin.ep.modules.spectator.SpectatorModule;

import net.minecraft.class_368;
import net.minecraft.class_370;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_374.class)
public class SystemToastMixin {

    @Inject(method = "method_1999", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$suppressUnsecureToast(class_368 toast, CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // The pattern match also checks the type, so a toast of any other class is never
        // cancelled.
        if (toast instanceof class_370 st && st.method_1989() == class_370.class_9037.field_47589) {
            ci.cancel();
        }
    }
}
