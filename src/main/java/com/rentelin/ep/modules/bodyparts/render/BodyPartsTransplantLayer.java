package com.rentelin.ep.modules.bodyparts.render;

import com.rentelin.ep.modules.bodyparts.BodyParts;
import com.rentelin.ep.modules.bodyparts.BodyPartsRenderState;

/**
 * Player renderer layer: draws transplanted body parts with their source player's skin over the
 * matching parts of the regular model, using the data in {@link BodyPartsRenderState}.
 */
public class BodyPartsTransplantLayer extends net.minecraft.class_3887<net.minecraft.class_10055, net.minecraft.class_591> {

    public BodyPartsTransplantLayer(net.minecraft.class_3883<net.minecraft.class_10055, net.minecraft.class_591> parent) {
        super(parent);
    }

    @Override
    public void method_4199(net.minecraft.class_4587 pose, net.minecraft.class_4597 buffers, int light,
                            net.minecraft.class_10055 state, float limbSwing, float limbSwingAmount) {
        // Nothing is drawn while the module is disabled.
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        // Every player render state carries these fields through the state mixin, so the cast
        // holds.
        BodyPartsRenderState d = (BodyPartsRenderState) state;
        int tMask = d.bodyparts$transplantMask();
        if (tMask == 0) return;

        // Uses the parent model in its current animated pose, so transplants follow the player's
        // limbs.
        net.minecraft.class_591 pm = this.method_17165();
        // Order only affects draw order; each part is skipped unless its bit is in the mask.
        drawPart(pose, buffers, light, d, tMask, BodyParts.HEAD, pm.field_3398, pm.field_3394);
        drawPart(pose, buffers, light, d, tMask, BodyParts.LEFT_ARM, pm.field_27433, pm.field_3484);
        drawPart(pose, buffers, light, d, tMask, BodyParts.RIGHT_ARM, pm.field_3401, pm.field_3486);
        drawPart(pose, buffers, light, d, tMask, BodyParts.LEFT_LEG, pm.field_3397, pm.field_3482);
        drawPart(pose, buffers, light, d, tMask, BodyParts.RIGHT_LEG, pm.field_3392, pm.field_3479);
    }

    /**
     * Draws one transplanted part in the model's current pose with the part's own skin.
     */
    private static void drawPart(net.minecraft.class_4587 pose, net.minecraft.class_4597 buffers, int light,
                                 BodyPartsRenderState d, int tMask, int bit,
                                 net.minecraft.class_630 base, net.minecraft.class_630 overlay) {
        if (!BodyParts.has(tMask, bit)) return;
        // Skin of the part's source player; the part is skipped until it is known.
        net.minecraft.class_2960 skin = d.bodyparts$skin(bit);
        // A missing skin skips the part, leaving the regular model visible there.
        if (skin == null) return;

        // Uses a different render type from the dropped-part renderer; the overlay layer shares
        // the base's skin texture.
        net.minecraft.class_4588 vc = buffers.getBuffer(net.minecraft.class_1921.method_23580(skin));
        // Force visible, then restore the previous visibility.
        boolean bv = base.field_3665, ov = overlay.field_3665;
        // Visibility is forced because the regular model may hide a part; finally restores it even
        // if drawing throws.
        try {
            base.field_3665 = true;
            overlay.field_3665 = true;
            base.method_22698(pose, vc, light, net.minecraft.class_4608.field_21444);
            overlay.method_22698(pose, vc, light, net.minecraft.class_4608.field_21444);
        } finally {
            base.field_3665 = bv;
            overlay.field_3665 = ov;
        }
    }

}
