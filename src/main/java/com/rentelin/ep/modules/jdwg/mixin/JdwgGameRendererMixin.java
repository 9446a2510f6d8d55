/*
 * Hooks three points of the game renderer, and each hook first checks
 * JdwgModule.INSTANCE.isEnabled(), so a disabled module leaves vanilla behaviour untouched. Once
 * per frame, just before method_3188 is called inside method_3192, JdwgCapture.capture receives
 * the client, this renderer and the delta tracker. The hand render (method_3172) and the bob
 * transform (method_3186) are cancelled at their start whenever a capture target exists.
 */
package com.rentelin.ep.modules.jdwg.mixin;

import com.rentelin.ep.modules.jdwg.JdwgCapture;
import com.rentelin.ep.modules.jdwg.JdwgModule;

import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class JdwgGameRendererMixin {

    /**
     * The client instance held by the renderer, passed straight on to JdwgCapture.capture.
     */
    @Shadow @Final private class_310 field_4015;

    /**
     * Captures the viewer PoV right before the method_3188 call inside the
     * frame render.
     */
    @Inject(
            method = "method_3192",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_757;method_3188(Lnet/minecraft/class_9779;)V"),
            require = 0)
    private void jdwg$captureViewerPov(class_9779 deltaTracker, boolean tick, CallbackInfo ci) {
        if (!JdwgModule.INSTANCE.isEnabled()) return;
        // The cast through Object is needed because the mixin class is not statically a class_757.
        // At runtime this is the renderer instance itself.
        JdwgCapture.capture(field_4015, (class_757) (Object) this, deltaTracker);
    }

    /**
     * Suppress the vanilla first-person hand render while a PoV target is set.
     */
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true, require = 0)
    private void jdwg$suppressHandInPov(float partialTick, boolean renderHand, Matrix4f viewModelMatrix,
                                        CallbackInfo ci) {
        if (!JdwgModule.INSTANCE.isEnabled()) return;
        // Only the presence of a target matters here, unlike the camera hook, which also skips
        // targets where method_31481 is true.
        if (JdwgCapture.getTarget() != null) {
            ci.cancel();
        }
    }

    /**
     * Suppress the vanilla view-bob transform while a PoV target is set.
     */
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true, require = 0)
    private void jdwg$suppressBobInPov(class_4587 poseStack, float partialTick, CallbackInfo ci) {
        if (!JdwgModule.INSTANCE.isEnabled()) return;
        // Cancelling at HEAD skips the whole transform, so the pose stack gets no bob for that
        // frame.
        if (JdwgCapture.getTarget() != null) {
            ci.cancel();
        }
    }
}
