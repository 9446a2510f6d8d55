package com.rentelin.ep.modules.customcontent;

import net.minecraft.class_10017;
import net.minecraft.class_10034;
import net.minecraft.class_10042;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

/**
 * Renders a Minecraft mob (as a disguise) using the vanilla entity renderer
 * for it, so no hand-rolled boxes are needed.
 *
 * General approach:
 *  - Get the vanilla renderer for the given dummy entity and a fresh render-state.
 *  - Let the renderer populate the state for the dummy entity, then overwrite
 *    the values driven by the player (position, limb swing, head/body angles,
 *    arm poses) so the mob moves and looks in sync with the player.
 *  - Render it through the renderer.
 *
 * Returns false if anything fails so the caller can draw its own fallback.
 */
public final class EntityDisguiseRenderer {
    private EntityDisguiseRenderer() {}

    /**
     * @return true if a vanilla mob was rendered into {@code pose}; false means
     *         the caller should draw its own fallback.
     */
    public static boolean render(class_1297 dummy,
                                  class_10042 playerState,
                                  class_4587 pose,
                                  class_4597 buffers,
                                  int packedLight, float yOff) {
        // A null dummy means no mob was chosen; the caller draws its fallback.
        if (dummy == null) return false;
        class_310 mc = class_310.method_1551();
        try {
            // The dummy is moved to the player's position before the renderer reads it, so
            // anything the renderer derives from the entity's location matches where it will be
            // drawn.
            dummy.method_5814(playerState.field_53325, playerState.field_53326, playerState.field_53327);

            @SuppressWarnings({"unchecked", "rawtypes"})
            class_897 renderer = mc.method_1561().method_3953(dummy);
            if (renderer == null) return false;

            // A fresh state is created on every call, so nothing carries over between frames or
            // between disguises.
            class_10017 rs = renderer.method_55269();
            renderer.method_62354(dummy, rs, 1.0f);

            // Drive per-tick motion from the player so the mob animates/looks.
            rs.field_53325 = playerState.field_53325;
            rs.field_53326 = playerState.field_53326;
            rs.field_53327 = playerState.field_53327;
            rs.field_53328 = playerState.field_53328;
            // This flag is forced off no matter what the dummy entity reported.
            rs.field_53333 = false;

            // Only living-entity states carry limb and head fields; other renderers get position
            // only.
            if (rs instanceof class_10042 ls) {
                ls.field_53446 = playerState.field_53446;
                ls.field_53447 = playerState.field_53447;
                ls.field_53448 = playerState.field_53448;
                ls.field_53450 = playerState.field_53450;
                ls.field_53451 = playerState.field_53451;
                // This field is always zeroed rather than copied from the player.
                ls.field_53449 = 0.0f;

                // Arm poses are copied only when both states are of this type, so mobs without
                // arms ignore them.
                if (rs instanceof class_10034 hrs
                        && playerState instanceof class_10034 phrs) {
                    hrs.field_53410 = phrs.field_53410;
                    hrs.field_53403 = phrs.field_53403;
                    hrs.field_53404 = phrs.field_53404;
                    hrs.field_53405 = phrs.field_53405;
                }
            }

            // Push and pop bracket the offset so it never leaks into the caller's pose stack, even
            // when the draw throws.
            pose.method_22903();
            try {
                // Vertical offset supplied by the caller.
                pose.method_46416(0.0f, yOff, 0.0f);
                renderer.method_3936(rs, pose, buffers, packedLight);
            } finally {
                pose.method_22909();
            }
            return true;
        } catch (Throwable t) {
            // Never crash the client over a disguise; caller draws a fallback.
            return false;
        }
    }
}
