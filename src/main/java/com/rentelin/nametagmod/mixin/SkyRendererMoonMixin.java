package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonState;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** TimeWarped: two small edits to the moon drawing, nothing else.
 *
 *  1. While the warp is active, swap the moon texture for MoonState.MOON_TEX.
 *     Only the texture id is replaced, not the geometry.
 *  2. Spin the moon: push the pose stack at the start of the moon drawing and,
 *     while the warp is active, rotate it by MoonState.moonSpinDegrees(); pop
 *     it again on return so nothing drawn afterwards is affected.
 *  require=0 → no-op if a target is missing.
 */
@Mixin(class_9975.class)
public class SkyRendererMoonMixin {

    /**
     * Only the texture id passed to the render type factory is changed; the same factory is still
     * called.
     */
    @Redirect(method = "method_62304",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1921;method_65215(Lnet/minecraft/class_2960;)Lnet/minecraft/class_1921;"),
            require = 0)
    private class_1921 ep$moonTexture(class_2960 original) {
        return class_1921.method_65215(
                MoonState.isWarpActive() ? MoonState.MOON_TEX : original);
    }

    /**
     * The push here and the pop at RETURN must pair up; each call to the target does exactly one
     * of each.
     */
    @Inject(method = "method_62304",
            at = @At("HEAD"), require = 0)
    private void ep$spinPush(int phase, float celestial,
                             class_4597 buffers, class_4587 pose,
                             CallbackInfo ci) {
        // Pushing happens even when the warp is off, so the pop at RETURN always has a matching
        // push.
        pose.method_22903();
        if (MoonState.isWarpActive()) {
            // The moon quad is rotated by moonSpinDegrees around the axis given by field_40716 of
            // class_7833.
            pose.method_22907(class_7833.field_40716.rotationDegrees(MoonState.moonSpinDegrees()));
        }
    }

    @Inject(method = "method_62304",
            at = @At("RETURN"), require = 0)
    private void ep$spinPop(int phase, float celestial,
                            class_4597 buffers, class_4587 pose,
                            CallbackInfo ci) {
        // Only a normal return is covered; if the target throws, the pose stack is left one level
        // deeper.
        pose.method_22909();
    }
}
