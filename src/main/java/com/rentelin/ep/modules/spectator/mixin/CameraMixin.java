/*
 * When the spectator module is enabled, this hook replaces the camera placement that method_19321
 * has just computed. It picks one source in a fixed priority order: a placed camera from
 * MultiViewRenderer, then a live mini-view player, then the player locked by CamFeature. The
 * chosen source supplies coordinates to the shadowed method_19327 and a yaw and pitch to
 * method_19325. If no source applies, the original result is kept.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.rentelin.ep.modules.spectator.CamFeature;
import com.rentelin.ep.modules.spectator.MultiViewRenderer;
import com.rentelin.ep.modules.spectator.PlacedCamera;
import com.rentelin.ep.modules.spectator.SpectatorModule;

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
public abstract class CameraMixin {

    @Shadow
    protected abstract void method_19327(double x, double y, double z);

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /**
     * Injecting at TAIL makes these the last values written, so they overwrite whatever the
     * original method derived from focusedEntity.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void spectator$overrideCamera(class_1922 area, class_1297 focusedEntity, boolean thirdPerson,
            boolean inverseView, float tickProgress, CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        PlacedCamera camTarget = MultiViewRenderer.getActiveCameraTarget();
        // A placed camera uses its stored pos, yaw and pitch as they are, with no tickProgress
        // interpolation.
        if (camTarget != null) {
            this.method_19327(camTarget.pos.field_1352, camTarget.pos.field_1351, camTarget.pos.field_1350);
            this.method_19325(camTarget.yaw, camTarget.pitch);
            return;
        }
        class_742 miniTarget = MultiViewRenderer.getMiniViewTarget();
        // A removed mini-view entity is skipped, so control falls through to the locked-player
        // check rather than following a stale entity.
        if (miniTarget != null && !miniTarget.method_31481()) {
            // The eye position, yaw and pitch are all sampled at the same tickProgress, so every
            // value belongs to one moment within the frame.
            class_243 eye = miniTarget.method_5836(tickProgress);
            this.method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
            this.method_19325(miniTarget.method_5705(tickProgress), miniTarget.method_5695(tickProgress));
            return;
        }
        if (!CamFeature.isWatchingLocked()) return;
        class_742 locked = CamFeature.getLockedPlayer();
        if (locked == null || locked.method_31481()) return;
        class_243 eye = locked.method_5836(tickProgress);
        this.method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        this.method_19325(locked.method_5705(tickProgress), locked.method_5695(tickProgress));
    }
}
