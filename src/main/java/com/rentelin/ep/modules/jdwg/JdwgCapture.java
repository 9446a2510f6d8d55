package com.rentelin.ep.modules.jdwg;

import com.rentelin.ep.modules.jdwg.mixin.JdwgMinecraftFbAccessor;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.client.FbTexture;

import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6367;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_9779;

/**
 * Render widoku (POV) widza do osobnego bufora, pokazywanego na oknie pokoju. Co klatke, gdy stoje
 * w pokoju, a widz jest w swiecie: cel ustawiony tylko na czas tego przebiegu (kamera, reka, bujanie
 * i ukrycie widza ida przez mixiny), glowny bufor klienta podmieniony na bufor POV, potem przywrocony.
 */
public final class JdwgCapture {
    private JdwgCapture() {}

    private static final class_2960 TEX_ID = class_2960.method_60655("extremeplus", "jdwg/pov");

    private static class_742 target;
    private static class_276 fb;
    /** Bufor ma obraz z tej klatki. */
    private static boolean ready = false;
    private static boolean loggedErr = false;

    /** Widz, ktorego POV jest wlasnie renderowany; null poza tym renderem. */
    public static class_742 getTarget() {
        return target;
    }

    public static void capture(class_310 mc, class_757 gameRenderer, class_9779 deltaTracker) {
        // A non-null target means we are already inside a capture render; returning stops the
        // nested pass from capturing again.
        if (target != null) return;
        // Cleared first, so textureId returns null for any frame without a successful pass.
        ready = false;
        class_742 viewer = JdwgState.insideRoom() ? JdwgState.viewer() : null;
        if (viewer == null) return;
        // Half the window size, at least 1 pixel; 1920x1080 gives 960x540.
        int w = Math.max(1, mc.method_22683().method_4480() / 2);
        int h = Math.max(1, mc.method_22683().method_4507() / 2);
        // Rebuilt only when the size changes; the old buffer is released before the texture id is
        // bound to the new one.
        if (fb == null || fb.field_1482 != w || fb.field_1481 != h) {
            if (fb != null) fb.method_1238();
            fb = new class_6367("extremeplus_jdwg_pov", w, h, true);
            mc.method_1531().method_4616(TEX_ID, new FbTexture(fb));
        }
        // Bez akcesora (mixiny nie nalozone) render idzie do biezacego bufora.
        JdwgMinecraftFbAccessor fbs = mc instanceof JdwgMinecraftFbAccessor a ? a : null;
        class_276 main = fbs != null ? fbs.jdwg$getFramebuffer() : null;
        // Set before rendering so the mixins see the viewer during this pass.
        target = viewer;
        try {
            if (fbs != null) fbs.jdwg$setFramebuffer(fb);
            gameRenderer.method_3188(deltaTracker);
            ready = true;
        } catch (Throwable t) {
            // Logged once, not every frame.
            if (!loggedErr) { loggedErr = true; AuditLog.log("[JDWG] render POV widza blad: " + t); }
        } finally {
            // Reset in finally, so a failed render still leaves the client drawing to its own
            // buffer.
            target = null;
            if (fbs != null) fbs.jdwg$setFramebuffer(main);
        }
    }

    /** Tekstura POV z tej klatki; null, gdy nie bylo przebiegu. */
    public static class_2960 textureId() {
        return ready ? TEX_ID : null;
    }
}
