/*
 * Draws each entry of the object runtime's render list into the world after entities are drawn,
 * with an optional name label above it. register hooks onRender into the after-entities world
 * render event. onRender combines each entry's own yaw, offset and scale with the shared
 * GeoCalibration values, so changing calibration moves every object at once. Each object's
 * transform is pushed and popped around its draw so no object inherits another's transform, and
 * the buffer is flushed once after the loop.
 */
package com.rentelin.ep.modules.customcontent;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_765;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Renders free-standing objects from the {@link ObjectRuntime} render list in the world,
 * fullbright, with an optional floating name above each.
 */
public final class ObjectWorldRenderer {
    private ObjectWorldRenderer() {}

    public static void register() {
        // Call once during client setup; a second call registers onRender twice and every object
        // is drawn twice.
        WorldRenderEvents.AFTER_ENTITIES.register(ObjectWorldRenderer::onRender);
    }

    private static void onRender(WorldRenderContext ctx) {
        if (!CustomContentModule.INSTANCE.isEnabled()) return;
        List<ObjectRuntime.Rendered> list = ObjectRuntime.getRenderList();
        if (list.isEmpty()) return;

        // Only an immediate buffer source can be flushed at the end, so any other consumer
        // provider skips the whole frame's drawing.
        if (!(ctx.consumers() instanceof class_4597.class_4598 buf)) return;
        class_4587 pose = ctx.matrixStack();
        if (pose == null) return;

        // Object coordinates are in world space, and subtracting the camera position makes them
        // camera-relative; for example, an object at x=105 with the camera at x=100 is drawn 5
        // units along x.
        class_243 cam = ctx.camera().method_19326();
        // Packs block and sky light at 15 each, so objects ignore the darkness around them.
        int light = class_765.method_23687(15, 15);

        for (ObjectRuntime.Rendered r : list) {
            // Entries whose model or texture is not ready are skipped entirely, including their
            // name label.
            if (r.baked == null || r.tex == null) continue;
            pose.method_22903();
            try {
                pose.method_22904(r.x - cam.field_1352, r.y - cam.field_1351, r.z - cam.field_1350);
                // Example: with extraYaw 0, an object yaw of 90 rotates by 90 degrees and a yaw of
                // 0 rotates by 180.
                float yawRot = 180.0f - r.yaw + GeoCalibration.extraYaw;
                pose.method_22907(class_7833.field_40716.rotationDegrees(yawRot));
                if (GeoCalibration.flipXY) pose.method_22905(-1.0f, -1.0f, 1.0f);
                pose.method_46416(0.0f, GeoCalibration.yOffset + r.yOff, 0.0f);
                float s = r.scale * GeoCalibration.scaleMul;
                // A scale of 1 is a no-op and is skipped; zero or negative products are skipped so
                // scaling never collapses or mirrors the model.
                if (s != 1.0f && s > 0) pose.method_22905(s, s, s);
                var vc = buf.getBuffer(class_1921.method_23578(r.tex));
                r.baked.root.method_22698(pose, vc, light, class_4608.field_21444);
            } catch (Throwable ignored) {
            } finally {
                // Popped in finally so a swallowed draw error still leaves the stack balanced for
                // the label and the next object.
                pose.method_22909();
            }

            // Floating nametag from the object name (skip flag-like names).
            if (r.name != null && !r.name.isEmpty()
                    && !r.name.equalsIgnoreCase("false") && !r.name.equalsIgnoreCase("true")
                    && !r.name.equalsIgnoreCase("null")) {
                class_327 font = class_310.method_1551().field_1772;
                pose.method_22903();
                // Places the label 1.5 units above the object's origin.
                pose.method_22904(r.x - cam.field_1352, r.y - cam.field_1351 + 1.5, r.z - cam.field_1350);
                // Applies the camera's rotation so the label always faces the viewer.
                pose.method_22907(ctx.camera().method_23767());
                // 0.025 shrinks font pixels to world size, and the negative Y keeps the text
                // upright.
                pose.method_22905(0.025f, -0.025f, 0.025f);
                Matrix4f mat = pose.method_23760().method_23761();
                // Starting at minus half the text width centres the label on the object.
                float w = font.method_27525(class_2561.method_43470(r.name));
                font.method_27522(class_2561.method_43470(r.name), -w / 2.0f, 0.0f, 0xFFFFFFFF, false, mat,
                        buf, class_327.class_6415.field_33993, 0, light);
                pose.method_22909();
            }
        }
        // Flushes once after all objects so the queued model and text vertices are drawn this
        // frame.
        buf.method_22993();
    }
}
