package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.BodyParts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a player's limb is cut off we also drop the armour that would otherwise
 * render on top of it: hiding the body part while keeping its armour layer
 * would leave floating armour behind.
 *
 * <p>We capture the player's cut mask at the start of the armour render
 * ({@code method_17157}) and then zero the visibility of the matching model
 * parts after {@code method_4170} has set them up, before the armour quads are
 * emitted. Fully {@code require = 0}: if either name drifts on another version
 * nothing is hidden, no crash. Only {@code class_10055} render states carry a
 * mask.</p>
 */
@Mixin(net.minecraft.class_970.class)
public abstract class BodyPartsArmorHideMixin {

    /**
     * Cut mask captured at the start of the armour render and read by every later per-slot setup
     * call in that pass; 0 means hide nothing.
     */
    @Unique private int bodyparts$curMask;

    @Inject(method = "method_17157", at = @At("HEAD"), require = 0)
    private void bodyparts$captureMask(net.minecraft.class_4587 poseStack,
                                       net.minecraft.class_4597 vertexConsumers, int light,
                                       net.minecraft.class_10034 state,
                                       float limbSwing, float limbSwingAmount, CallbackInfo ci) {
        // Non-player states and a disabled module both yield 0, so a mask from a previous entity
        // never carries over into this render.
        this.bodyparts$curMask =
                (com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()
                        && state instanceof net.minecraft.class_10055)
                        ? ((com.rentelin.ep.modules.bodyparts.BodyPartsRenderState) state).bodyparts$mask()
                        : 0;
    }

    /**
     * Runs at TAIL so the vanilla visibility setup for this slot has already happened and our
     * false values are the last word.
     */
    @Inject(method = "method_4170", at = @At("TAIL"), require = 0)
    private void bodyparts$hideArmor(net.minecraft.class_572 model,
                                     net.minecraft.class_1304 slot, CallbackInfo ci) {
        int m = this.bodyparts$curMask;
        // No cut limbs: leave the vanilla visibility untouched.
        if (m == 0) return;
        // Hide the armour on exactly the cut limbs, mirroring BodyPartsHideMixin.
        if (BodyParts.has(m, BodyParts.HEAD)) {
            model.field_3398.field_3665 = false; // head
            model.field_3394.field_3665 = false; // hat
        }
        // Bits 1 and 2 are the two arms, 4 and 8 the two legs, the same bit layout the body-hide
        // mixin uses.
        if (BodyParts.has(m, BodyParts.LEFT_ARM))
            model.field_27433.field_3665 = false; // arm (chestplate)
        if (BodyParts.has(m, BodyParts.RIGHT_ARM))
            model.field_3401.field_3665 = false;  // arm (chestplate)
        if (BodyParts.has(m, BodyParts.LEFT_LEG))
            model.field_3397.field_3665 = false;  // leg (leggings)
        if (BodyParts.has(m, BodyParts.RIGHT_LEG))
            model.field_3392.field_3665 = false;  // leg (leggings)
    }
}
