/*
 * After method_62211 returns, this edits the entity list it filled, deciding which players appear
 * in the spectator views. With a placed camera, the local player is added. With a mini view, the
 * viewed player is removed and the local player added. While a locked player is watched, that
 * player is removed, and the local player is added only if method_5727 accepts the camera
 * position. All other entries are left alone, and the priority order matches CameraMixin.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.rentelin.ep.modules.spectator.CamFeature;
import com.rentelin.ep.modules.spectator.MultiViewRenderer;
import com.rentelin.ep.modules.spectator.PlacedCamera;
import com.rentelin.ep.modules.spectator.SpectatorModule;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_742;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_761.class)
public class WorldRendererMixin {

    @Shadow
    @Final
    private class_310 field_4088;

    @Inject(method = "method_62211", at = @At("RETURN"), require = 0)
    private void spectator$fixEntityList(class_4184 camera, class_4604 frustum, List<class_1297> output,
            CallbackInfoReturnable<Boolean> cir) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // Every branch below may add field_1724 to the list, so a null local player ends the hook
        // before anything is added.
        if (this.field_4088.field_1724 == null) return;

        PlacedCamera camTarget = MultiViewRenderer.getActiveCameraTarget();
        if (camTarget != null) {
            // Checking contains first keeps the local player from being listed twice when the
            // original method already included it.
            if (!output.contains(this.field_4088.field_1724)) output.add(this.field_4088.field_1724);
            return;
        }

        // The viewed player is hidden and the local player is drawn instead
        class_742 miniTarget = MultiViewRenderer.getMiniViewTarget();
        if (miniTarget != null) {
            output.remove(miniTarget);
            if (!output.contains(this.field_4088.field_1724)) output.add(this.field_4088.field_1724);
            return;
        }

        if (!CamFeature.isWatchingLocked()) return;
        class_742 locked = CamFeature.getLockedPlayer();
        // The camera position from method_19326 is what method_5727 tests; if that returns false,
        // the local player stays out of the list.
        class_243 cam = camera.method_19326();
        if (locked != null) output.remove(locked);
        if (!output.contains(this.field_4088.field_1724)
                && this.field_4088.field_1724.method_5727(cam.field_1352, cam.field_1351, cam.field_1350)) {
            output.add(this.field_4088.field_1724);
        }
    }
}
