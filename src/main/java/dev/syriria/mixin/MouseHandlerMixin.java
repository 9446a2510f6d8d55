/*
 * Acts only on a middle-button press with Eap enabled, scrollClick on, no screen open and a loaded
 * world and connection. It casts a 200-block segment from the viewer's eye along the look vector
 * and tests it against each other player's inflated hitbox. It then opens a PlayerInfoScreen for
 * the nearest hit that has a class_640 entry, and cancels the original handler only in that case.
 */
package dev.syriria.mixin;

import dev.syriria.Eap;
import dev.syriria.PlayerInfoScreen;
import dev.syriria.SyriRiaConfig;

import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Listens to raw mouse button presses and, for middle-click when the {@code scrollClick}
 * setting is on, raycasts the world to hit the player the crosshair is pointing at.
 * Cancels the input if we opened an info screen so vanilla's middle-click handling
 * doesn't also fire.
 */
@Mixin(class_312.class)
public class MouseHandlerMixin {

    private static final double RAYCAST_RANGE = 200.0;
    /**
     * Each hitbox grows by 0.6 on every side, so a ray that passes just beside a player still
     * counts as a hit.
     */
    private static final double HITBOX_INFLATE = 0.6;

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void syriria$interceptMiddle(long window, int button, int action, int mods, CallbackInfo ci) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_MIDDLE) return;
        if (action != GLFW.GLFW_PRESS) return;
        if (!Eap.enabled()) return;
        if (!SyriRiaConfig.get().scrollClick) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null) return; // only when in-world
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1724.field_3944 == null) return;

        class_1657 viewer = mc.field_1724;
        class_243 eye = viewer.method_5836(1f);
        class_243 look = viewer.method_5828(1f);
        class_243 end = eye.method_1019(look.method_1021(RAYCAST_RANGE));

        double bestDist = Double.MAX_VALUE;
        class_1657 best = null;

        // The candidate query is a cube reaching 200 out from the eye in every direction, which
        // contains the whole segment.
        class_238 searchBox = new class_238(eye, eye).method_1014(RAYCAST_RANGE);
        java.util.List<class_1657> players = mc.field_1687.method_8390(class_1657.class, searchBox, e -> e != viewer);
        for (class_1657 p : players) {
            class_238 hitbox = p.method_5829().method_1014(HITBOX_INFLATE);
            Optional<class_243> hit = hitbox.method_992(eye, end);
            if (hit.isEmpty()) continue;
            double dist = eye.method_1022(hit.get());
            // Distance is measured to the entry point on the hitbox, and on a tie the earlier
            // player in the list is kept.
            if (dist < bestDist) {
                bestDist = dist;
                best = p;
            }
        }

        if (best == null) return;
        class_640 info = mc.field_1724.field_3944.method_2871(best.method_5667());
        // With no hit or no class_640 entry, the method returns without cancelling, so the click
        // goes on to the original handler.
        if (info == null) return;

        mc.method_1507(new PlayerInfoScreen(info));
        ci.cancel();
    }
}
