/*
 * When the module is enabled, this replaces the method_22976 pass so it draws another player's
 * hands instead of the local player's. The source is a live mini-view target, else the player
 * locked by CamFeature, else a camera entity that is a different player. Each hand is drawn
 * through the shadowed method_3228 using that player's swing, pitch and held stacks, then the
 * buffers are flushed and the original pass is cancelled. The chosen player is kept in
 * spectator$target, where the method_3219 hook picks it up to substitute the arm's player.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.google.common.base.MoreObjects;
import com.rentelin.ep.modules.spectator.CamFeature;
import com.rentelin.ep.modules.spectator.MultiViewRenderer;
import com.rentelin.ep.modules.spectator.SpectatorModule;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class HeldItemRendererMixin {

    @Shadow @Final private class_310 field_4050;
    @Shadow private float field_4043;
    @Shadow private float field_4053;
    @Shadow private float field_4052;
    @Shadow private float field_4051;

    @Shadow
    private void method_3228(class_742 player,
            float tickDelta, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress,
            class_4587 matrices,
            class_4597 vertexConsumers, int light) {}

    /**
     * This is shared between the two hooks. A null value means no substitution, and it stays null
     * whenever no valid spectated player is found.
     */
    @Unique
    private class_742 spectator$target = null;

    @Inject(method = "method_22976", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$renderSpectatedHands(float tickProgress, class_4587 matrices,
            class_4597.class_4598 vertexConsumers, class_746 player, int light, CallbackInfo ci) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return;
        // The field is cleared before the player null check, so an early return never leaves a
        // previous pass's target in place.
        spectator$target = null;
        if (player == null) return;

        class_742 spectated = null;
        class_742 miniTarget = MultiViewRenderer.getMiniViewTarget();
        if (miniTarget != null && !miniTarget.method_31481()) {
            spectated = miniTarget;
        } else if (CamFeature.isWatchingLocked()) {
            spectated = CamFeature.getLockedPlayer();
        } else {
            class_1297 camera = field_4050.method_1560();
            if (camera instanceof class_742 sp && camera != player) {
                spectated = sp;
            }
        }

        // This one removal check covers all three sources. Returning here lets the original hand
        // pass run with the local player.
        if (spectated == null || spectated.method_31481()) return;

        spectator$target = spectated;
        float swingProgress = spectated.method_6055(tickProgress);
        // The hand of the last swing; falls back to the main hand when none is set.
        class_1268 preferredHand = MoreObjects.firstNonNull(spectated.field_6266, class_1268.field_5808);
        float pitch = spectated.method_5695(tickProgress);

        class_1799 mainStack = spectated.method_6047();
        class_1799 offStack = spectated.method_6079();

        boolean renderMain = true;
        boolean renderOff = true;

        // While a bow or crossbow is in use, only the hand holding it is drawn
        boolean hasBow = mainStack.method_31574(class_1802.field_8102) || offStack.method_31574(class_1802.field_8102);
        boolean hasCrossbow = mainStack.method_31574(class_1802.field_8399) || offStack.method_31574(class_1802.field_8399);
        // Example: with a bow in either hand and method_6115 true, only the hand reported by
        // method_6058 is drawn. With no item in use, the off hand is hidden only when the main
        // hand holds a crossbow for which method_7781 returns true.
        if (hasBow || hasCrossbow) {
            if (spectated.method_6115()) {
                class_1268 activeHand = spectated.method_6058();
                renderMain = activeHand == class_1268.field_5808;
                renderOff = activeHand == class_1268.field_5810;
            } else if (hasCrossbow && mainStack.method_31574(class_1802.field_8399) && class_1764.method_7781(mainStack)) {
                renderOff = false;
            }
        }

        if (renderMain) {
            // Only the hand matching preferredHand receives the swing progress; the other hand
            // gets 0.0F and shows no swing.
            float mainSwing = (preferredHand == class_1268.field_5808) ? swingProgress : 0.0F;
            // The equip value comes from the renderer's own shadowed fields, interpolated by
            // tickProgress through method_16439 and subtracted from 1.0F. It is not read from the
            // spectated player. For example, if both fields are 0.0F, mainEquip is 1.0F.
            float mainEquip = 1.0F - class_3532.method_16439(tickProgress, this.field_4053, this.field_4043);
            method_3228(spectated, tickProgress, pitch, class_1268.field_5808, mainSwing, mainStack, mainEquip, matrices, vertexConsumers, light);
        }

        if (renderOff) {
            float offSwing = (preferredHand == class_1268.field_5810) ? swingProgress : 0.0F;
            float offEquip = 1.0F - class_3532.method_16439(tickProgress, this.field_4051, this.field_4052);
            method_3228(spectated, tickProgress, pitch, class_1268.field_5810, offSwing, offStack, offEquip, matrices, vertexConsumers, light);
        }

        // The buffers the hands were written to are processed here because cancelling stops the
        // rest of the original method_22976 body.
        vertexConsumers.method_22993();
        ci.cancel();
    }

    /**
     * At the first store of a class_742 local in method_3219, this swaps in spectator$target when
     * it is set. When the field is null, or the module is disabled, the stored value passes
     * through unchanged.
     */
    @ModifyVariable(
        method = "method_3219",
        at = @At("STORE"),
        ordinal = 0,
        require = 0
    )
    private class_742 spectator$fixArmSkin(class_742 original) {
        if (!SpectatorModule.INSTANCE.isEnabled()) return original;
        return spectator$target != null ? spectator$target : original;
    }
}
