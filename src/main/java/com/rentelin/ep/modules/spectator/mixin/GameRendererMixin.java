/*
 * These hooks adjust the game renderer for the spectator views. Before the main render call, it
 * draws extra views for the grid or monitor screen. While a placed camera, mini view or locked
 * player is active, it changes how method_3172 and method_3186 behave, fixes the FOV for placed
 * cameras, and feeds the locked player into method_3199. Every hook reads shared state from
 * MultiViewRenderer and CamFeature and falls back to the original behavior when the module is
 * disabled.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.rentelin.ep.modules.spectator.CamFeature;
import com.rentelin.ep.modules.spectator.CameraGridScreen;
import com.rentelin.ep.modules.spectator.CameraMonitorScreen;
import com.rentelin.ep.modules.spectator.MultiViewRenderer;
import com.rentelin.ep.modules.spectator.SpectatorModule;

import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_636;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Shadow
    @Final
    private class_310 field_4015;

    @Shadow
    public abstract void method_3188(class_9779 tickCounter);

    /**
     * This runs just before each call to method_3188 inside method_3192, so the extra views are
     * rendered earlier in the same frame than the main pass.
     */
    @Inject(
        method = "method_3192",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_757;method_3188(Lnet/minecraft/class_9779;)V"
        ),
        require = 0
    )
    private void spectator$renderMiniViewsBeforeMain(class_9779 tickCounter,
            boolean tick, CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // At most one renderer runs per frame, chosen by the type of field_1755; any other screen,
        // or none, renders nothing extra.
        if (field_4015.field_1755 instanceof CameraGridScreen) {
            MultiViewRenderer.renderMiniViews(field_4015, (class_757) (Object) this, tickCounter);
        } else if (field_4015.field_1755 instanceof CameraMonitorScreen) {
            MultiViewRenderer.renderCameraViews(field_4015, (class_757) (Object) this, tickCounter);
        }
    }

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$suppressHandInCameraView(float tickProgress, boolean renderHand, Matrix4f positionMatrix, CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // Cancelling at HEAD skips method_3172 completely while a placed camera is active, so
        // nothing it would draw appears in that view.
        if (MultiViewRenderer.getActiveCameraTarget() != null) {
            ci.cancel();
        }
    }

    // Reports a non-spectator game mode so the hand is drawn while viewing another player
    @Redirect(
            method = "method_3172",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_636;method_2920()Lnet/minecraft/class_1934;"),
            require = 0
    )
    private class_1934 spectator$allowHandRender(class_636 instance) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return instance.method_2920();
        // Three cases report field_9215: a mini-view target, a locked player, or a camera entity
        // that is another player. In every other case the real result of method_2920 is passed
        // through.
        if (MultiViewRenderer.getMiniViewTarget() != null) return class_1934.field_9215;
        if (CamFeature.isWatchingLocked()) return class_1934.field_9215;
        class_1297 spectated = field_4015.method_1560();
        // The second condition excludes the local player, so a camera entity that is the local
        // player itself keeps the real mode.
        if (spectated instanceof class_742 sp && sp != field_4015.field_1724) return class_1934.field_9215;
        return instance.method_2920();
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$suppressBobbing(class_4587 matrices,
                                           float tickProgress, CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // Each check cancels on its own, so any one of the three active states is enough to skip
        // method_3186.
        if (CamFeature.isWatchingLocked()) ci.cancel();
        if (MultiViewRenderer.getMiniViewTarget() != null) ci.cancel();
        if (MultiViewRenderer.getActiveCameraTarget() != null) ci.cancel();
    }

    @Inject(method = "method_3196", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$overrideFovForCamera(class_4184 camera, float tickProgress, boolean changingFov, CallbackInfoReturnable<Float> cir) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // For a placed camera the original calculation never runs, and the changingFov flag has no
        // effect on the value.
        if (MultiViewRenderer.getActiveCameraTarget() != null) {
            cir.setReturnValue(MultiViewRenderer.cameraFov);
        }
    }

    @Redirect(method = "method_3199", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_1560()Lnet/minecraft/class_1297;"), require = 0)
    private class_1297 spectator$fovUsesSpectatedPlayer(class_310 instance) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return instance.method_1560();
        // Inside method_3199 the entity lookup yields the locked player instead. A null or removed
        // locked player falls back to the real camera entity.
        if (CamFeature.isWatchingLocked()) {
            class_742 locked = CamFeature.getLockedPlayer();
            if (locked != null && !locked.method_31481()) return locked;
        }
        return instance.method_1560();
    }
}
