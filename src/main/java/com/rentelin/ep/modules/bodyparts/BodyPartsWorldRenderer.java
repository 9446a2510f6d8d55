package com.rentelin.ep.modules.bodyparts;

import java.util.Map;
import java.util.UUID;

import com.rentelin.nametagmod.AuditLog;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_765;

/** Rysowanie odcietych czesci w swiecie (lezacych i trzymanych w rece). */
public final class BodyPartsWorldRenderer {
    private BodyPartsWorldRenderer() {}

    /** Maska czesci do pokazania przy rysowaniu modelu-podgladu; null poza takim rysowaniem. */
    public static final ThreadLocal<Integer> SHOW_ONLY = new ThreadLocal<>();

    /**
     * Set once and never reset here, so only the first render failure reaches the log and later
     * ones are silent.
     */
    private static volatile boolean loggedErr = false; // logujemy tylko pierwszy wyjatek

    static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(BodyPartsWorldRenderer::onRender);
    }

    /** Pozycja prawej dloni gracza w swiecie (0.35 w bok, 0.25 przed, 0.75 nad stopami). */
    public static class_243 handPos(class_1657 player, float partialTick) {
        // The yaw is in degrees. Forward is (-sin, cos) and right is (-cos, -sin), so at yaw 0
        // forward is +z and right is -x.
        double yaw = Math.toRadians(player.method_36454());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);   // przod
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);  // prawa strona
        class_243 p = player.method_19538();
        // Example at yaw 0 with feet at (0, 64, 0): the hand is at (-0.35, 64.75, 0.25).
        return new class_243(p.field_1352 + rx * 0.35 + fx * 0.25, p.field_1351 + 0.75, p.field_1350 + rz * 0.35 + fz * 0.25);
    }

    /** Model ofiary pokazujacy tylko dana czesc: lezaca w swoim punkcie, trzymana w dloni trzymajacego. */
    private static void onRender(WorldRenderContext ctx) {
        // Returns before any world lookups when the module is off or no part is active.
        if (!BodyPartsModule.INSTANCE.isEnabled() || !BodyPartsRuntime.isAnyActive()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || ctx.matrixStack() == null) return;
        class_243 cam = ctx.camera().method_19326();
        float delta = ctx.tickCounter().method_60637(false);
        int light = class_765.method_23687(15, 15);
        for (Map.Entry<UUID, BodyPartsRuntime.Active> e : BodyPartsRuntime.view().entrySet()) {
            class_1657 victim = mc.field_1687.method_18470(e.getKey());
            // The part is drawn as the victim's own model, so a victim absent from the client
            // world shows none of its parts.
            if (victim == null) continue;
            for (BodyPartsRuntime.Item it : e.getValue().items) {
                if (it.source != null) continue; // przeszczep rysuje warstwa na graczu-biorcy
                class_243 at;
                if (it.holder == null) at = new class_243(it.x, it.y, it.z);
                else {
                    class_1657 holder = mc.field_1687.method_18470(it.holder);
                    // A held part whose holder is not loaded is skipped entirely and is not drawn
                    // at its stored point.
                    if (holder == null) continue;
                    at = handPos(holder, delta);
                }
                // Dol czesci w modelu: glowa 1.5, rece 0.75, nogi 0; lezaca stoi na punkcie, trzymana ma w nim srodek.
                double lift = (it.part == BodyParts.HEAD ? 1.5 : it.part >= BodyParts.LEFT_LEG ? 0 : 0.75)
                        + (it.holder == null ? 0 : it.part == BodyParts.HEAD ? 0.25 : 0.375);
                // Example of the lift: a held head gets 1.5 + 0.25 = 1.75 and a lying leg gets 0.
                // The mask set here tells the model render which part to keep.
                SHOW_ONLY.set(it.part);
                try {
                    mc.method_1561().method_62424(victim, at.field_1352 - cam.field_1352, at.field_1351 - lift - cam.field_1351,
                            at.field_1350 - cam.field_1350, delta, ctx.matrixStack(), ctx.consumers(), light);
                } catch (Throwable t) {
                    if (!loggedErr) { loggedErr = true; AuditLog.log("[BodyParts] render czesci blad: " + t); }
                } finally {
                    // Removed in finally so the mask cannot carry over to the next entity drawn on
                    // this thread, even after an exception.
                    SHOW_ONLY.remove();
                }
            }
        }
    }
}
