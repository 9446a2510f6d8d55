/*
 * Runs after entities in each world render and draws every visible TV. It merges the local TvState
 * list with the remote TvRuntime list, keyed by rounded position, and skips suppressed positions.
 * Each TV gets a frame, a video texture or a dark panel, and an audio request when it is in range.
 * The editor ghost is drawn last, then geometry is flushed and the video and audio frames are
 * closed. Billboard labels are drawn after that and flushed a second time. Solid colours come from
 * a white texture tinted by vertex colour, which is created once and cached in a static field.
 */
package com.rentelin.ep.modules.tv;

import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_765;

import org.joml.Matrix4f;

/**
 * Render ekranów TV (wideo), etykiety nad ekranem, GHOST edytora oraz audio (TvAudio).
 * Źródła: zdalne (TvRuntime) + lokalne (TvState).
 */
public final class TvWorldRenderer {
    private TvWorldRenderer() {}
    /**
     * Each call adds another listener, so a second call would draw every TV twice per frame.
     */
    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(TvWorldRenderer::onRender);
    }

    private static class_2960 whiteTex;
    /**
     * Builds a 2x2 opaque white image on the first call and registers it with the client's texture
     * manager. Later calls return the cached id.
     */
    private static class_2960 white() {
        if (whiteTex != null) return whiteTex;
        class_1011 img = new class_1011(2, 2, false);
        for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) img.method_4305(x, y, 0xFFFFFFFF);
        class_1043 texture =
            new class_1043(() -> "extremeplus/tv/white", img);
        whiteTex = class_2960.method_60655("extremeplus", "tv/white");
        class_310.method_1551().method_1531().method_4616(whiteTex, texture);
        return whiteTex;
    }
    private static class_4588 whiteBuf(class_4597.class_4598 consumers) {
        return consumers.getBuffer(class_1921.method_23578(white()));
    }

    private static void onRender(WorldRenderContext ctx) {
        if (!TvModule.INSTANCE.isEnabled()) return;
        List<TvRuntime.Rendered> remote = TvRuntime.getRenderList();
        List<TvState.Tv> local = TvState.snapshot();
        // The ghost is drawn only when the editor is active and also has a target.
        boolean ghost = TvEditor.isActive() && TvEditor.hasTarget;
        if (remote.isEmpty() && local.isEmpty() && !ghost) return;
        // The flush calls at the end need this buffered consumer type, so rendering is skipped
        // when the context gives another type.
        if (!(ctx.consumers() instanceof class_4597.class_4598 consumers)) return;
        class_4587 stack = ctx.matrixStack(); if (stack == null) return;

        class_243 cam = ctx.camera().method_19326();
        // Uses full block and sky light so screens look equally bright in dark places.
        int light = class_765.method_23687(15, 15);
        Matrix4f mat = stack.method_23760().method_23761();

        // Zbuduj listę ekranów do renderu: lokalne + zdalne, dedup po pozycji,
        // POMIJAJĄC te wyciszone (TvState.isSuppressed).
        LinkedHashMap<String, Scr> show = new LinkedHashMap<>();
        // Local entries go in first, so on a matching key the local entry wins and the remote one
        // is dropped. The map also keeps insertion order for both drawing passes.
        for (TvState.Tv t : local) {
            if (TvState.isSuppressed(t.x, t.y, t.z)) continue;
            show.put(posKey(t.x, t.y, t.z), new Scr(t.x, t.y, t.z, t.yaw,
                t.widthBlocks(), t.heightBlocks(), t.url, t.playing, t.volume));
        }
        for (TvRuntime.Rendered r : remote) {
            String k = posKey(r.x, r.y, r.z);
            if (!show.containsKey(k) && !TvState.isSuppressed(r.x, r.y, r.z))
                show.put(k, new Scr(r.x, r.y, r.z, r.yaw,
                    r.widthBlocks(), r.heightBlocks(), r.url, r.playing, r.volume));
        }

        // Video and audio are bracketed per frame; anything not requested between begin and end is
        // closed at the end.
        TvVideo.frameBegin();
        TvAudio.frameBegin();

        // The frame is 0.2 wider and taller than the screen and starts 0.1 lower, which leaves a
        // 0.1 border on every side. Its -0.02 normal offset places it just behind the screen
        // plane.
        for (Scr s : show.values()) {
            // Rama pod ekranem
            drawScreenEx(mat, whiteBuf(consumers), cam, s.x, s.y - 0.10, s.z, s.yaw,
                s.w + 0.2, s.h + 0.2, 0xFF8A5CFF, -0.02, light);

            boolean hasUrl = s.url != null && !s.url.isEmpty();
            boolean on = s.playing && hasUrl;
            // Renderujemy WIDEO na płaszczyźnie kiedy ON. OFF/brak -> ciemna powierzchnia.
            class_2960 tex = on ? TvVideo.textureFor(s.url) : null;
            // textureFor may return null when no video frame is ready yet, and the dark panel is
            // drawn instead.
            if (tex != null) {
                drawScreenEx(mat, consumers.getBuffer(class_1921.method_23578(tex)), cam, s.x, s.y, s.z, s.yaw, s.w, s.h, 0xFFFFFFFF, 0.0, light);
                s.label = ""; // wideo gra — bez etykiety
            } else {
                // Brak/OFF/bufor: CIEMNA powierzchnia, status nad ekranem.
                drawScreenEx(mat, whiteBuf(consumers), cam, s.x, s.y, s.z, s.yaw, s.w, s.h, 0xFF101014, 0.0, light);
                // Three cases: no URL shows a setup hint, playing without a texture shows the
                // video status, and paused shows the shortened URL.
                s.label = !hasUrl ? "§eTV — PPM: ustaw URL"
                    : (on ? TvVideo.statusLabel(s.url, true) : ("§7❚❚ " + shortUrl(s.url)));
            }

            // AUDIO: tylko grający ekran z URL-em, w promieniu 30 bloków od środka ekranu;
            // głośność ekranu × lokalny suwak × tłumienie z odległości.
            double dx = s.x - cam.field_1352, dy = (s.y + s.h / 2.0) - cam.field_1351, dz = s.z - cam.field_1350;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (on && dist < TvAudio.RANGE) { // slider lokalny per-ekran: ZERO = wycisz JEDEN TV
                // The final gain is a product of three factors, so a local slider of 0 silences
                // only this TV. For example, screen volume 1.0 times local 0.5 gives half the
                // distance-scaled gain.
                TvAudio.want(s.url, s.volume * TvLocalVolume.get(s.x, s.y, s.z)
                    * TvAudio.distanceFactor(dist), s.x, s.y + s.h / 2.0, s.z);
            }
        }

        // GHOST edytora TV (półprzezroczysty prostokąt)
        if (ghost) {
            // Uses a 16:9 height, so size 4 gives 2.25.
            double w = TvEditor.size(), h = w * 9.0 / 16.0;
            drawScreenEx(mat, whiteBuf(consumers), cam, TvEditor.tX, TvEditor.tY, TvEditor.tZ, TvEditor.tYaw,
                w, h, 0x66B266FF, 0.0, light);
        }

        consumers.method_22993();
        TvVideo.frameEnd();
        TvAudio.frameEnd();

        // Etykiety (ZA consumers.method_22993())
        class_327 font = class_310.method_1551().field_1772;
        for (Scr s : show.values())
            drawLabel(ctx, consumers, cam, s.x, s.y + s.h + 0.35, s.z,
                s.label == null ? "" : s.label, font, light);
        if (ghost) {
            int s = TvEditor.size();
            // The label sits 0.35 above the ghost's 16:9 top, the same spacing used for the screen
            // labels.
            drawLabel(ctx, consumers, cam, TvEditor.tX, TvEditor.tY + s * 9.0 / 16.0 + 0.35, TvEditor.tZ,
                "§b" + s + " bl (16:9) — G: postaw", font, light);
        }
        consumers.method_22993();
    }

    /** Wpis do renderu (po pos-kluczu); etykieta ustawiana w trakcie renderu. */
    private static final class Scr {
        final double x, y, z, w, h; final float yaw;
        final String url; final boolean playing; String label; final float volume;
        Scr(double x, double y, double z, float yaw, double w, double h, String url, boolean playing, float volume) {
            this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.w = w; this.h = h;
            this.url = url; this.playing = playing; this.volume = volume;
        }
    }

    private static String labelFor(String url, boolean playing) {
        if (url == null || url.isEmpty()) return "§eTV — PPM: ustaw URL";
        return (playing ? "§a▶ " : "§7❚❚ ") + shortUrl(url);
    }

    /**
     * Rounds each coordinate to the nearest tenth of a block, so close positions can share a key,
     * e.g. 10.04 and 9.96 both give "100".
     */
    private static String posKey(double x, double y, double z) {
        // With negative values, Math.round rounds halves upward, so -0.05 and 0.04 both map to 0.
        return Math.round(x * 10) + "_" + Math.round(y * 10) + "_" + Math.round(z * 10);
    }

    /** Pionowa płaszczyzna szerokość×wysokość w świecie. nOff = odsunięcie wzdłuż normalnej. */
    private static void drawScreenEx(Matrix4f mat, class_4588 vc, class_243 cam,
                                     double bx, double by, double bz, float yawDeg, double width, double height,
                                     int argb, double nOff, int light) {
        double yaw = Math.toRadians(yawDeg);
        // Yaw 0 gives a normal of (0, -1) and a right vector of (-1, 0). Yaw 90 gives a normal of
        // (1, 0) and a right vector of (0, -1).
        double nx = Math.sin(yaw), nz = -Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double hw = width / 2.0;
        double ox = nx * nOff, oz = nz * nOff;
        // The base point is the bottom centre. With yaw 0 and width 2, x0 is bx+1 and x1 is bx-1.
        double x0 = bx - rx * hw + ox, z0 = bz - rz * hw + oz, x1 = bx + rx * hw + ox, z1 = bz + rz * hw + oz;
        double yb = by, yt = by + height;
        // Corners go counter-clockwise from bottom-left with v=1 at the bottom, so the video
        // texture appears upright.
        addV(mat, vc, cam, x0, yb, z0, 0f, 1f, argb, light, nx, nz);
        addV(mat, vc, cam, x1, yb, z1, 1f, 1f, argb, light, nx, nz);
        addV(mat, vc, cam, x1, yt, z1, 1f, 0f, argb, light, nx, nz);
        addV(mat, vc, cam, x0, yt, z0, 0f, 0f, argb, light, nx, nz);
    }

    private static void addV(Matrix4f mat, class_4588 vc, class_243 cam,
                             double wx, double wy, double wz, float u, float v,
                             int argb, int light, double nx, double nz) {
        // Splits the packed ARGB value, so 0x66B266FF gives alpha 0x66 and the ghost is
        // translucent.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Positions are made camera-relative before the matrix is applied. The normal is
        // horizontal, along the screen's facing.
        vc.method_22918(mat, (float)(wx - cam.field_1352), (float)(wy - cam.field_1351), (float)(wz - cam.field_1350))
            .method_1336(r, g, b, a).method_22913(u, v)
            .method_22922(class_4608.field_21444).method_60803(light)
            .method_22914((float) nx, 0f, (float) nz);
    }

    private static void drawLabel(WorldRenderContext ctx, class_4597.class_4598 consumers,
                                  class_243 cam, double wx, double wy, double wz, String text, class_327 font, int light) {
        class_4587 pose = ctx.matrixStack();
        pose.method_22903();
        pose.method_22904(wx - cam.field_1352, wy - cam.field_1351, wz - cam.field_1350);
        pose.method_22907(ctx.camera().method_23767()); // billboard do kamery
        // The negative Y scale flips text upright in world space, and 0.025 makes 40 font units
        // one block.
        pose.method_22905(0.025f, -0.025f, 0.025f);
        Matrix4f m = pose.method_23760().method_23761();
        class_2561 comp = class_2561.method_43470(text);
        float w = font.method_27525(comp);
        // Offsetting by half the text width centres the label on the point. The background colour
        // 0 is fully transparent.
        font.method_27522(comp, -w / 2f, 0, 0xFFFFFFFF, false, m, consumers, class_327.class_6415.field_33993, 0x00000000, light);
        // The pop balances the push above, so the shared matrix stack is left as it was found.
        pose.method_22909();
    }

    private static String shortUrl(String u) {
        String s = u.replaceFirst("^https?://(www\\.)?", "");
        return s.length() > 26 ? s.substring(0, 25) + "…" : s;
    }
}
