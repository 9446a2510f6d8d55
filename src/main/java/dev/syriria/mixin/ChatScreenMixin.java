/*
 * Gives SyriRiaCommands.tryHandle first look at every string passed to class_408.method_44056, and
 * when it returns true the original method is cancelled, so the input goes no further.
 */
package dev.syriria.mixin;

import dev.syriria.SyriRiaCommands;

import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_408.class)
public class ChatScreenMixin {

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true)
    private void syriria$interceptCommand(String input, boolean addToHistory, CallbackInfo ci) {
        if (SyriRiaCommands.tryHandle(input)) {
            ci.cancel();
        }
    }
}
