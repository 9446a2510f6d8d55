/*
 * Marks each other player reported by Streamer.hasMod with a camera-facing red dot just above the
 * head, drawn after entities render. render checks permissions, the user's showModDot setting and
 * that ModConfig.mode is not OFF once per frame. It then filters players the same way as the chat
 * bubble, plus the hasMod check. Each dot is queued in two passes into a buffer that is flushed
 * after the loop.
 */
package com.rentelin.nametagmod.client;

import com.rentelin.nametagmod.ModConfig;
import com.rentelin.nametagmod.OverheadGate;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;

import dev.syriria.SyriRiaConfig;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.joml.Matrix4f;

/**
 * Czerwona KROPKA nad glowa innych graczy, ktorzy maja moda (Streamer.hasMod),
 * rysowana w 3D world-space.
 *
 * <p>Wylacznik: SyriRiaConfig.showModDot.
 */
public final class ModDotRenderer {
    private ModDotRenderer() {}

    /**
     * A single glyph whose width render measures to center it.
     */
    private static final class_2561 DOT = class_2561.method_43470("\u25cf");
    private static final int RED = 0xFFFF4040;
    private static final int BG = 0x40_000000;
    private static final int FULL_BRIGHT = 0x00F000F0;

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(ModDotRenderer::render);
    }

    private static void render(WorldRenderContext ctx) {
        if (!Permissions.isActive()) return;
        // Dots are allowed if either the general mod permission or the modDotAll flag permits
        // them.
        if (!Permissions.modAllowed() && !Permissions.modDotAll) return;
        if (!SyriRiaConfig.get().showModDot) return; // wylacznik usera
        if (ModConfig.mode == ModConfig.Mode.OFF) return; // master-switch

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        final class_327 font = mc.field_1772;
        final class_4184 camera = ctx.camera();
        final class_243 camPos = camera.method_19326();
        final class_4587 matrices = ctx.matrixStack();
        if (matrices == null) return;
        final class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        final float partialTick = ctx.tickCounter().method_60637(false);
        // Half the glyph width, computed once per frame because every dot uses the same text.
        final float halfW = font.method_27525(DOT) / 2.0f;

        for (class_742 player : mc.field_1687.method_18456()) {
            if (player == mc.field_1724) continue;
            if (player.method_5767()) continue;
            if (OverheadGate.hidden(player.method_5667())) continue;
            // Kropka TYLKO dla graczy z modem.
            if (!Streamer.hasMod(player.method_5667())) continue;
            // Uprawnienia serwera.
            if (!Permissions.nickVisible(player.method_23317(), player.method_23321(),
                    player.method_5858(mc.field_1724))) continue;

            double px = class_3532.method_16436(partialTick, player.field_6038, player.method_23317());
            double py = class_3532.method_16436(partialTick, player.field_5971, player.method_23318());
            double pz = class_3532.method_16436(partialTick, player.field_5989, player.method_23321());

            double dx = px - camPos.field_1352;
            // 0.62 puts the dot's anchor 0.02 blocks above the chat bubble's 0.60 anchor.
            double dy = py + player.method_17682() + 0.62 - camPos.field_1351; // ponad nametagiem
            double dz = pz - camPos.field_1350;

            matrices.method_22903();
            matrices.method_22904(dx, dy, dz);
            matrices.method_22907(camera.method_23767());
            // Same billboard setup as the chat bubble: camera rotation first, then a 0.025 scale
            // with Y flipped.
            matrices.method_22905(0.025f, -0.025f, 0.025f);
            Matrix4f matrix = matrices.method_23760().method_23761();

            // see-through + normalny
            font.method_27522(DOT, -halfW, 0f, RED, false, matrix, bufferSource,
                    class_327.class_6415.field_33994, BG, FULL_BRIGHT);
            // Drawn at text y 0, so under the flipped Y scale the glyph extends downward from the
            // anchor. Both passes use RED, and only the see-through pass has a background.
            font.method_27522(DOT, -halfW, 0f, RED, false, matrix, bufferSource,
                    class_327.class_6415.field_33993, 0, FULL_BRIGHT);
            // Restores the stack before moving to the next player.
            matrices.method_22909();
        }
        // One flush draws all dots queued this frame.
        bufferSource.method_22993();
    }
}
