package com.rentelin.ep.modules.spectator;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_765;

import org.joml.Matrix4f;

/** Rysowanie postawionych kamer w swiecie: znacznik "CAM n" w miejscu kazdej kamery. */
public final class CameraWorldRenderer {
    private CameraWorldRenderer() {}

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(CameraWorldRenderer::onRender);
    }

    /**
     * Znaczniki widac tylko w trybie kamer (przy stawianiu i usuwaniu) i tylko w glownym widoku:
     * podglady graczy i kamer na monitorze sa bez nich.
     */
    static List<PlacedCamera> markers() {
        // Empty when the module is off or camera mode is inactive.
        if (!SpectatorModule.INSTANCE.isEnabled() || !CameraManager.isActive()) return List.of();
        // Hidden during off-screen passes, so player and camera previews never show markers.
        if (MultiViewRenderer.getActiveCameraTarget() != null || MultiViewRenderer.getMiniViewTarget() != null) return List.of();
        return CameraManager.getCameras();
    }

    private static void onRender(WorldRenderContext ctx) {
        List<PlacedCamera> cams = markers();
        if (cams.isEmpty()) return;
        // The labels are flushed at the end, which needs this buffer type; any other consumer
        // skips drawing.
        if (!(ctx.consumers() instanceof class_4597.class_4598 buf)) return;
        class_4587 pose = ctx.matrixStack();
        if (pose == null) return;

        class_243 cam = ctx.camera().method_19326();
        // Full brightness keeps labels readable in the dark.
        int light = class_765.method_23687(15, 15);
        class_327 font = class_310.method_1551().field_1772;
        for (PlacedCamera c : cams) {
            pose.method_22903();
            // Offsets are relative to the camera position, because the pose is camera-relative.
            pose.method_22904(c.pos.field_1352 - cam.field_1352, c.pos.field_1351 - cam.field_1351, c.pos.field_1350 - cam.field_1350);
            // Rotates by the camera orientation so each label faces the viewer.
            pose.method_22907(ctx.camera().method_23767());
            // 0.025 turns font pixels into blocks (40 px = 1 block). Negative y flips the text,
            // whose y axis grows downward.
            pose.method_22905(0.025f, -0.025f, 0.025f);
            Matrix4f mat = pose.method_23760().method_23761();
            class_2561 label = class_2561.method_43470("\u00a7bCAM " + c.index);
            // -w/2 centres the label horizontally; -4 lifts it by about half a line.
            float w = font.method_27525(label);
            // Tlo pod napisem jest samym znacznikiem; widoczny przez sciany, zeby kamere dalo sie odnalezc.
            font.method_27522(label, -w / 2f, -4f, 0xFFFFFFFF, false, mat, buf,
                    class_327.class_6415.field_33994, 0xAA000000, light);
            pose.method_22909();
        }
        // A single flush after the loop draws every label in this pass.
        buf.method_22993();
    }
}
