package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.BodyParts;
import com.rentelin.ep.modules.bodyparts.BodyPartsModule;
import com.rentelin.ep.modules.bodyparts.BodyPartsRenderState;
import com.rentelin.ep.modules.bodyparts.BodyPartsRuntime;
import com.rentelin.ep.modules.bodyparts.BodyPartsSkinCache;

/** Fills the body part fields of {@code PlayerRenderState}. */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.class_1007.class)
public abstract class BodyPartsPlayerRendererMixin {

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_62604", at = @org.spongepowered.asm.mixin.injection.At("TAIL"), require = 0)
    private void bodyparts$extract(net.minecraft.class_742 player, net.minecraft.class_10055 state,
            float partialTick, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // When disabled the fields are not written at all, so they keep whatever an earlier
        // extract left.
        if (!BodyPartsModule.INSTANCE.isEnabled()) return;
        // Nothing active anywhere: both masks are 0 without any lookups.
        boolean any = BodyPartsRuntime.isAnyActive();
        BodyPartsRenderState rs = (BodyPartsRenderState) state;

        // Own wounds, looked up by player UUID.
        rs.bodyparts$mask(any ? BodyPartsRuntime.maskFor(player.method_5667()) : 0);

        // Transplants on this player; the layer draws them over the player's body.
        int tMask = any ? BodyPartsRuntime.transplantMaskFor(player.method_5667()) : 0;
        // Skins are only rewritten for parts in the new mask; slots of parts no longer
        // transplanted keep stale values, which the layer ignores because it checks the mask
        // first.
        rs.bodyparts$transplantMask(tMask);
        if (tMask != 0) {
            // Without a client player or connection no player list exists, so every part gets a
            // null skin.
            net.minecraft.class_634 conn = net.minecraft.class_310.method_1551().field_1724 == null
                    ? null : net.minecraft.class_310.method_1551().field_1724.field_3944;
            for (int bit : new int[] {BodyParts.LEFT_ARM, BodyParts.RIGHT_ARM, BodyParts.LEFT_LEG, BodyParts.RIGHT_LEG, BodyParts.HEAD}) {
                if (!BodyParts.has(tMask, bit)) continue;
                java.util.UUID src = BodyPartsRuntime.sourceFor(player.method_5667(), bit);
                net.minecraft.class_2960 loc = null;
                if (src != null && conn != null) {
                    net.minecraft.class_640 info = conn.method_2871(src);
                    if (info != null) {
                        // A transplanted part looks like its source player: use the source's skin.
                        try { loc = info.method_52810().comp_1626(); } catch (Throwable ignored) {}
                    }
                    // Fall back to the cached skin when none was found; remember skins that were found.
                    if (loc == null) loc = BodyPartsSkinCache.get(src);
                    else BodyPartsSkinCache.put(src, loc);
                }
                // Written even when null so a part whose source became unknown does not keep an
                // older skin.
                rs.bodyparts$putSkin(bit, loc); // may be null → the layer skips this part
            }
        }
    }
}
