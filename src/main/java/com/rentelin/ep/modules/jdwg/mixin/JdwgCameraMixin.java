/*
 * Overrides the camera's placement once its method_19321 update has finished. When JdwgModule is
 * enabled and JdwgCapture holds a target that is not removed, the position and rotation already
 * computed are replaced by that target's values at the same tickProgress. With require = 0, the
 * mod still loads if the injection point is not found, and the override is then simply absent.
 */
package com.rentelin.ep.modules.jdwg.mixin;

import com.rentelin.ep.modules.jdwg.JdwgCapture;
import com.rentelin.ep.modules.jdwg.JdwgModule;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class JdwgCameraMixin {

    /**
     * Shadowed so the injected code can call the camera's own methods: method_19327 takes an x, y,
     * z position and method_19325 takes the two rotation values.
     */
    @Shadow protected abstract void method_19327(double x, double y, double z);
    @Shadow protected abstract void method_19325(float yRot, float xRot);

    /** Moves the camera to the PoV target's eyes and view rotation. */
    @Inject(method = "method_19321", at = @At("TAIL"), require = 0)
    private void jdwg$overrideCamera(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                                     float tickProgress, CallbackInfo ci) {
        if (!JdwgModule.INSTANCE.isEnabled()) return;
        class_742 target = JdwgCapture.getTarget();
        // A target with method_31481 true is skipped, so the camera keeps its normal placement
        // rather than following that entity.
        if (target == null || target.method_31481()) return;

        class_243 eye = target.method_5836(tickProgress);
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        // Both rotation values, method_5705 for yRot and method_5695 for xRot, are read at the
        // same tickProgress as the eye vector, so position and turning stay in step.
        method_19325(target.method_5705(tickProgress), target.method_5695(tickProgress));
    }
}
