/*
 * Cancels the dispatcher's method_62424 for the single entity that JdwgCapture reports as its
 * target, but only while the module is enabled. The camera sits at that entity's eyes, and drawing
 * its own model would block the view. Every other entity renders as normal.
 */
package com.rentelin.ep.modules.jdwg.mixin;

import com.rentelin.ep.modules.jdwg.JdwgCapture;
import com.rentelin.ep.modules.jdwg.JdwgModule;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public abstract class JdwgEntityRenderDispatcherMixin {

    /**
     * Skips rendering the PoV target itself while its view is borrowed, so its
     * own body does not block the camera.
     */
    @Inject(
            method = "method_62424",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private void jdwg$hideViewerInPov(class_1297 entity, double x, double y, double z, float partialTick,
                                      class_4587 poseStack, class_4597 bufferSource, int packedLight,
                                      CallbackInfo ci) {
        if (!JdwgModule.INSTANCE.isEnabled()) return;
        class_1297 target = JdwgCapture.getTarget();
        // The check compares references, so only that exact entity instance is hidden. A null
        // target hides nothing.
        if (target != null && entity == target) {
            ci.cancel();
        }
    }
}
