/*
 * Draws module geometry after entities each frame: the POV screen quad on the room window while
 * the player is inside, and a camera-facing quad for the flying pearl. The screen uses the capture
 * texture when one exists, otherwise a dark quad over a lazily created white texture. Vertices are
 * offset by the camera position since the pose matrix is camera-relative. Each drawing block
 * catches errors, logs only the first, and always flushes the buffers.
 */
package com.rentelin.ep.modules.jdwg;

import com.rentelin.nametagmod.AuditLog;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_765;

import org.joml.Matrix4f;

/**
 * J.D.W.G. — rendering świata: ekran POV na oknie pokoju oraz perła w locie.
 */
public final class JdwgWorldRenderer {

    private static final class_2960 PEARL_TEX = class_2960.method_60656("textures/item/ender_pearl.png");
    private static class_2960 whiteTex;             // leniwie tworzona biała tekstura 2x2

    private JdwgWorldRenderer() {}

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(JdwgWorldRenderer::onRender);
    }

    private static volatile boolean loggedErr = false;              // logujemy tylko pierwszy wyjątek — bez spamu

    private static void onRender(WorldRenderContext ctx) {
        if (!JdwgModule.INSTANCE.isEnabled()) return;
        // Podczas przechwytywania POV nic nie rysujemy.
        if (JdwgCapture.getTarget() != null) return;
        // Only this consumer type is handled because its buffers are flushed explicitly below; any
        // other provider skips all drawing.
        if (!(ctx.consumers() instanceof class_4597.class_4598 consumers)) return;

        class_4587 pose = ctx.matrixStack();
        if (pose == null) return;
        class_243 cam = ctx.camera().method_19326();
        // Full block and sky light, so both quads ignore world lighting.
        int light = class_765.method_23687(15, 15);
        Matrix4f mat = pose.method_23760().method_23761();

        // 1. Ekran POV na oknie pokoju, gdy gracz jest w środku.
        if (JdwgConfig.hasRoom && JdwgState.insideRoom()) {
            try {
                class_2960 pov = JdwgCapture.textureId();
                if (pov != null) {
                    class_4588 vc = consumers.getBuffer(class_1921.method_23578(pov));
                    // 10 by 6 matches the window cut by JdwgRoom; the capture texture is drawn
                    // with V flipped.
                    drawScreen(mat, vc, cam, JdwgConfig.winBx, JdwgConfig.winBy, JdwgConfig.winBz,
                            JdwgConfig.winYaw, 10.0, 6.0, 0xFFFFFFFF, 0.0, light, true);
                } else {
                    // Brak POV: ciemny ekran.
                    class_4588 vc = consumers.getBuffer(class_1921.method_23578(white()));
                    // The dark grey comes from the vertex colour over a white texture, so no flip
                    // is needed.
                    drawScreen(mat, vc, cam, JdwgConfig.winBx, JdwgConfig.winBy, JdwgConfig.winBz,
                            JdwgConfig.winYaw, 10.0, 6.0, 0xFF101014, 0.0, light, false);
                }
            } catch (Throwable t) {
                // loggedErr is shared by both blocks, so after either fails no later error is
                // logged.
                if (!loggedErr) { loggedErr = true;
                    AuditLog.log("[JDWG] render POV blad: " + t); }
            } finally {
                // Flushing in finally ends the batch even after an exception.
                consumers.method_22993();
            }
        }

        // 2. Perła w locie.
        if (JdwgPearl.isActive()) try {
            drawBillboard(ctx, consumers, cam, JdwgPearl.pearlPos());
        } catch (Throwable t) {
            if (!loggedErr) { loggedErr = true; AuditLog.log("[JDWG] render perla blad: " + t); }
        } finally {
            consumers.method_22993();
        }
    }

    /**
     * Pionowy prostokąt width×height, którego dolna krawędź ma środek w (bx, by, bz), obrócony o yawDeg.
     * nOffBlocks przesuwa go wzdłuż normalnej; flipV odwraca współrzędną V tekstury.
     */
    private static void drawScreen(Matrix4f mat, class_4588 vc, class_243 cam, double bx, double by, double bz,
                                   float yawDeg, double width, double height, int argb, double nOffBlocks,
                                   int light, boolean flipV) {
        double yaw = Math.toRadians(yawDeg);
        // For yaw 0 the normal is (0,0,-1) and the screen runs along (-1,0,0); for 90 the normal
        // is (1,0,0) and it runs along (0,0,-1).
        double nx = Math.sin(yaw), nz = -Math.cos(yaw);     // normalna
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);    // kierunek poziomy wzdłuż ekranu (góra = +Y)
        double hw = width / 2.0;
        double ox = nx * nOffBlocks, oz = nz * nOffBlocks;
        // At yaw 0 with anchor x 1 and width 10, x0 = 1+5 = 6 and x1 = 1-5 = -4.
        double x0 = bx - rx * hw + ox, z0 = bz - rz * hw + oz;
        double x1 = bx + rx * hw + ox, z1 = bz + rz * hw + oz;
        double yb = by, yt = by + height;
        // Without flip the bottom edge samples V 1 and the top V 0.
        float vb = flipV ? 0f : 1f, vt = flipV ? 1f : 0f;
        // Bottom-left, bottom-right, top-right, top-left form one quad.
        addV(mat, vc, cam, x0, yb, z0, 0f, vb, argb, light, nx, nz);
        addV(mat, vc, cam, x1, yb, z1, 1f, vb, argb, light, nx, nz);
        addV(mat, vc, cam, x1, yt, z1, 1f, vt, argb, light, nx, nz);
        addV(mat, vc, cam, x0, yt, z0, 0f, vt, argb, light, nx, nz);
    }

    private static void addV(Matrix4f mat, class_4588 vc, class_243 cam, double wx, double wy, double wz,
                             float u, float v, int argb, int light, double nx, double nz) {
        // For 0xFF101014 this gives a=255, r=16, g=16, b=20.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Subtracting the camera position gives camera-relative coordinates to match the pose
        // matrix.
        vc.method_22918(mat, (float) (wx - cam.field_1352), (float) (wy - cam.field_1351), (float) (wz - cam.field_1350))
                .method_1336(r, g, b, a).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(light)
                .method_22914((float) nx, 0f, (float) nz);
    }

    /** Billboard perły 0.44 bloka, zwrócony do kamery. */
    private static void drawBillboard(WorldRenderContext ctx, class_4597.class_4598 consumers, class_243 cam, class_243 p) {
        class_4587 pose = ctx.matrixStack();
        // Paired with the call at the end, so the context's matrix stack returns to its earlier
        // state for later renderers.
        pose.method_22903();
        pose.method_22904(p.field_1352 - cam.field_1352, p.field_1351 - cam.field_1351, p.field_1350 - cam.field_1350);
        // Applying the camera rotation keeps the quad facing the camera.
        pose.method_22907(ctx.camera().method_23767());
        Matrix4f m = pose.method_23760().method_23761();
        int light = class_765.method_23687(15, 15);
        // Half-extent, so corners sit at ±0.22 in the rotated plane.
        float s = 0.22f;
        class_4588 vc = consumers.getBuffer(class_1921.method_23578(PEARL_TEX));
        // V is 1 on the bottom corners, keeping the texture upright.
        addBV(m, vc, -s, -s, 0f, 0f, 1f, light);
        addBV(m, vc, s, -s, 0f, 1f, 1f, light);
        addBV(m, vc, s, s, 0f, 1f, 0f, light);
        addBV(m, vc, -s, s, 0f, 0f, 0f, light);
        pose.method_22909();
    }

    private static void addBV(Matrix4f m, class_4588 vc, float x, float y, float z, float u, float v, int light) {
        vc.method_22918(m, x, y, z).method_1336(255, 255, 255, 255).method_22913(u, v).method_22922(class_4608.field_21444)
                .method_60803(light).method_22914(0f, 0f, 1f);
    }

    // Biała tekstura 2x2 dla ekranu bez POV; kolor pochodzi z wierzchołków.
    private static class_2960 white() {
        // Created and registered only on the first call; later calls reuse the id.
        if (whiteTex != null) return whiteTex;
        class_1011 img = new class_1011(2, 2, false);
        for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) img.method_4305(x, y, 0xFFFFFFFF);
        class_1043 dt = new class_1043(() -> "extremeplus/jdwg/white", img);
        whiteTex = class_2960.method_60655("extremeplus", "jdwg/white");
        class_310.method_1551().method_1531().method_4616(whiteTex, dt);
        return whiteTex;
    }
}
