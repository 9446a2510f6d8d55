package com.rentelin.nametagmod.mixin;

import com.rentelin.nametagmod.ChatTracker;
import com.rentelin.nametagmod.ModConfig;
import com.rentelin.nametagmod.OverheadGate;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decides whether another player's nametag is drawn, depending on the
 * configured mode and the radius the server allows (see
 * Permissions.nickVisible). Anything not decided here is left to vanilla.
 */
@Mixin(class_922.class)
public abstract class PlayerEntityRendererMixin {

    /**
     * HEAD cancel: setting a value here overrides vanilla, and returning without one leaves the
     * choice to vanilla.
     */
    @Inject(method = "method_4055", at = @At("HEAD"), cancellable = true)
    private void nametagmod$forceLabel(class_1309 entity,
                                       double sqDistance,
                                       CallbackInfoReturnable<Boolean> cir) {
        // Only players are handled; other living entities pass straight through.
        if (!(entity instanceof class_742 player)) return;

        // Players hidden by OverheadGate never show a nametag.
        if (OverheadGate.hidden(player.method_5667())) {
            // This check comes before the permission gate, so hidden players stay hidden even when
            // Permissions is not active.
            cir.setReturnValue(false);
            return;
        }

        // While permissions are not active, the rest of the logic is skipped and vanilla decides.
        if (!Permissions.isActive()) return;

        // Going on needs either streamer nicks allowed or spawn vision.
        if (!Streamer.nicksAllowed() && !Permissions.spawnVision) return;

        class_310 mc = class_310.method_1551();
        // No local player yet, such as while loading, or the entity is the local player: leave it
        // to vanilla.
        if (mc.field_1724 == null || player == mc.field_1724) return;

        ModConfig.Mode mode = ModConfig.mode;
        if (mode == ModConfig.Mode.OFF) return;

        // The check uses the horizontal position (x, z) plus the squared distance vanilla passes
        // in.
        boolean inRange = Permissions.nickVisible(
                player.method_23317(), player.method_23321(), sqDistance);
        switch (mode) {
            case ON:
                // Out of range in ON mode falls back to vanilla rather than being forced off.
                if (inRange) {
                    cir.setReturnValue(true);
                }
                break;
            // HEAD mode ignores range; only chat tracking decides here.
            case HEAD:
                // A player tracked in chat has the nametag hidden.
                if (ChatTracker.has(player.method_5667())) {
                    cir.setReturnValue(false);
                }
                break;
            case HEAD_NICK:
                // HEAD_NICK hides the vanilla tag in range, the opposite of ON.
                if (inRange) {
                    cir.setReturnValue(false);
                }
                break;
            default:
                break;
        }
    }
}
