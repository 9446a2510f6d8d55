package dev.syriria.mixin;

import com.rentelin.nametagmod.NametagModClient;

import dev.syriria.SyriRiaConfig;

import net.minecraft.class_309;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public class KeyboardHandlerMixin {

    /**
     * Swallow the F3 key when the blockF3 setting is on.
     */
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void syriria$blockF3(long window, int key, int scanCode, int action, int mods, CallbackInfo ci) {
        // Press, release and repeat are all swallowed, but the notice is only set on press, so
        // holding the key does not extend it.
        if (key != GLFW.GLFW_KEY_F3) return;
        if (!SyriRiaConfig.get().blockF3) return;
        // Show NametagMod's F3 notice for 3 seconds, on key-down only.
        if (action == GLFW.GLFW_PRESS) {
            NametagModClient.f3NoticeUntil = System.currentTimeMillis() + 3000L;
        }
        ci.cancel();
    }

}
