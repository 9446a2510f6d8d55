package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.BodyParts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides/cuts body parts.
 *
 * <ul>
 *   <li><b>{@code SHOW_ONLY}</b>: item-preview mode - only draw the limbs in
 *       the mask.</li>
 *   <li><b>Per-entity mask</b>: when the rendered {@code class_10055} carries
 *       a non-zero cut mask (via
 *       {@link com.rentelin.ep.modules.bodyparts.BodyPartsRenderState}), hide the
 *       matching limb models.</li>
 * </ul>
 */
@Mixin(net.minecraft.class_922.class)
public abstract class BodyPartsHideMixin {

    @Shadow public abstract net.minecraft.class_583 method_4038();

    /**
     * Hooked right after the model's setup call, so vanilla pose and visibility are overridden
     * before the parts are drawn.
     */
    @Inject(method = "method_4054",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_583;method_2819(Lnet/minecraft/class_10017;)V",
                     shift = At.Shift.AFTER),
            require = 0)
    private void bodyparts$hide(net.minecraft.class_10042 renderState,
                                net.minecraft.class_4587 poses,
                                net.minecraft.class_4597 buffers, int light,
                                CallbackInfo ci) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        net.minecraft.class_583<?> model = this.method_4038();
        // Only this model type has the limb and outer-layer fields toggled below; any other model
        // is left alone.
        if (!(model instanceof net.minecraft.class_591 h)) return;

        // Reset every limb visible so a fresh mask fully replaces last frame. The outer layers are
        // left as the setup call set them from the player's skin settings.
        h.field_3398.field_3665 = true;
        // Part visibility lives on a shared model that is reused for each entity, so the reset
        // stops one player's cuts leaking onto the next.
        h.field_3391.field_3665 = true;
        h.field_27433.field_3665 = true;
        h.field_3401.field_3665 = true;
        h.field_3397.field_3665 = true;
        h.field_3392.field_3665 = true;

        // Preview mode wins over the per-entity mask: only the masked limbs and their outer layers
        // are shown.
        Integer show = com.rentelin.ep.modules.bodyparts.BodyPartsWorldRenderer.SHOW_ONLY.get();
        if (show != null) {
            int m = show;
            h.field_3398.field_3665 = h.field_3394.field_3665
                    = BodyParts.has(m, BodyParts.HEAD);
            h.field_27433.field_3665 = h.field_3484.field_3665
                    = BodyParts.has(m, BodyParts.LEFT_ARM);
            h.field_3401.field_3665 = h.field_3486.field_3665
                    = BodyParts.has(m, BodyParts.RIGHT_ARM);
            h.field_3397.field_3665 = h.field_3482.field_3665
                    = BodyParts.has(m, BodyParts.LEFT_LEG);
            h.field_3392.field_3665 = h.field_3479.field_3665
                    = BodyParts.has(m, BodyParts.RIGHT_LEG);
            // The torso and its outer layer are always hidden in preview, so only the listed parts
            // are drawn.
            h.field_3391.field_3665 = false;
            h.field_3483.field_3665 = false;
            return;
        }

        // Only player render states carry a mask; other entities keep the all-visible reset.
        if (!(renderState instanceof net.minecraft.class_10055)) return;
        int m = ((com.rentelin.ep.modules.bodyparts.BodyPartsRenderState) renderState).bodyparts$mask();
        if (m == 0) return;

        if (BodyParts.has(m, BodyParts.HEAD))
            h.field_3398.field_3665 = h.field_3394.field_3665 = false;
        // Each limb is hidden together with its outer skin layer.
        if (BodyParts.has(m, BodyParts.LEFT_ARM))
            h.field_27433.field_3665 = h.field_3484.field_3665 = false;
        if (BodyParts.has(m, BodyParts.RIGHT_ARM))
            h.field_3401.field_3665 = h.field_3486.field_3665 = false;
        if (BodyParts.has(m, BodyParts.LEFT_LEG))
            h.field_3397.field_3665 = h.field_3482.field_3665 = false;
        if (BodyParts.has(m, BodyParts.RIGHT_LEG))
            h.field_3392.field_3665 = h.field_3479.field_3665 = false;

        // With both legs gone, shift the model by the lost leg height.
        if (BodyParts.legsCut(m) >= 2) {
            // Moves the model by 0.85, the same amount the eye height drops, so the torso sits
            // where the legs used to be.
            poses.method_46416(0.0F, 0.85F, 0.0F);
        }
    }
}
