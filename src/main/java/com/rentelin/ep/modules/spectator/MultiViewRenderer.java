package com.rentelin.ep.modules.spectator;

import com.rentelin.ep.modules.spectator.mixin.MinecraftClientFbAccessor;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.client.FbTexture;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_9779;

/**
 * Podglady poza ekranem: widoki graczy (siatka perspektyw) i postawionych kamer (monitor).
 * Kazdy podglad to osobny bufor, do ktorego raz na klatke renderowany jest swiat z pozycji celu;
 * cel jest ustawiony tylko na czas jego wlasnego przebiegu (CameraMixin przenosi wtedy kamere).
 */
public final class MultiViewRenderer {
    /** Liczba slotow siatki (3x3); tryb 2x2 pokazuje pierwsze 4. */
    public static final int SLOTS = 9;
    /** Po tylu tickach bez otwartej siatki/monitora bufory sa zwalniane (10 s). */
    static final int IDLE_RELEASE_TICKS = 200;

    /** FOV widokow kamer (suwak monitora, 30..110); na start FOV z ustawien gracza. */
    public static float cameraFov = class_310.method_1551().field_1690.method_41808().method_41753();

    /**
     * Slot i keeps the same player across frames; null marks a free slot.
     */
    private static final class_742[] targets = new class_742[SLOTS];
    private static final View[] playerViews = new View[SLOTS];
    /**
     * One view per camera index; cameras beyond MAX_CAMS get no preview.
     */
    private static final View[] cameraViews = new View[CameraManager.MAX_CAMS];

    /**
     * Set only inside renderPass. Mixins and marker code read these fields to tell which pass is
     * running.
     */
    private static class_742 miniViewTarget;
    private static PlacedCamera activeCameraTarget;
    private static int idleTicks;
    /**
     * Only the first render error is logged, so a failure repeating every frame does not flood the
     * log.
     */
    private static boolean loggedError;

    private MultiViewRenderer() {}

    // ── Cele siatki ──────────────────────────────────────────────────────────

    public static void clearTargets() {
        // Clears only the slots; buffers stay until release().
        Arrays.fill(targets, null);
    }

    /** Gracz zostaje w swoim slocie; odlaczeni zwalniaja slot, nowi zajmuja pierwsze wolne. */
    public static void updateTargets(class_310 client) {
        if (client.field_1687 == null) { clearTargets(); return; }
        List<class_742> players = client.field_1687.method_18456();
        for (int i = 0; i < SLOTS; i++) {
            class_742 t = targets[i];
            // Frees the slots of removed or departed players first, so new players can reuse them
            // in the same call.
            if (t != null && (t.method_31481() || !players.contains(t))) targets[i] = null;
        }
        for (class_742 p : players) {
            // Skips this client's own player and players already placed. New players take the
            // lowest free slot; once all 9 are taken, the rest wait.
            if (p == client.field_1724 || p.method_31481() || Arrays.asList(targets).contains(p)) continue;
            int free = Arrays.asList(targets).indexOf(null);
            if (free < 0) break;
            targets[free] = p;
        }
    }

    public static class_742[] getTargets() {
        // A copy, so callers cannot change the slots.
        return targets.clone();
    }

    // ── Tekstury podgladow ───────────────────────────────────────────────────

    /** Tekstura slotu, gdy ostatni przebieg tego slotu byl dla obecnego celu; inaczej null. */
    public static class_2960 getTextureId(int slot) {
        if (slot < 0 || slot >= SLOTS) return null;
        View v = playerViews[slot];
        // Owner check: after a slot switches player, the old image is hidden until a pass for the
        // new player completes.
        return v != null && targets[slot] != null && v.owner == targets[slot] ? v.id : null;
    }

    public static void drawMiniView(class_332 ctx, int slot, int x, int y, int w, int h) {
        if (getTextureId(slot) != null) draw(ctx, playerViews[slot], x, y, w, h);
    }

    /** Tekstura kamery o danej pozycji na liscie CameraManager.getCameras(). */
    public static class_2960 getCameraTextureId(int slot) {
        List<PlacedCamera> cams = CameraManager.getCameras();
        // The index must fit both the current camera list and the view array.
        if (slot < 0 || slot >= cams.size() || slot >= cameraViews.length) return null;
        View v = cameraViews[slot];
        // Removing a camera shifts indices; the owner mismatch hides the stale image.
        return v != null && v.owner == cams.get(slot) ? v.id : null;
    }

    public static void drawCameraView(class_332 ctx, int slot, int x, int y, int w, int h) {
        if (getCameraTextureId(slot) != null) draw(ctx, cameraViews[slot], x, y, w, h);
    }

    private static void draw(class_332 ctx, View v, int x, int y, int w, int h) {
        // Example: a 960x540 buffer is drawn from v=540 with a region height of -540.
        int tw = v.fb.field_1482, th = v.fb.field_1481;
        // Bufor ma wiersze od dolu, wiec v biegnie od th do 0 (ujemna wysokosc regionu odwraca obraz).
        ctx.method_25293(class_10799.field_56883, v.id, x, y, 0f, th, w, h, tw, -th, tw, th);
    }

    // ── Bezczynnosc ──────────────────────────────────────────────────────────

    public static void resetIdle() {
        idleTicks = 0;
    }

    public static void tickIdle() {
        // release() fires exactly once, on reaching 200, and not again until resetIdle().
        if (idleTicks < IDLE_RELEASE_TICKS && ++idleTicks == IDLE_RELEASE_TICKS) release();
    }

    private static void release() {
        // Closes every buffer and unregisters its texture; the next pass recreates them as needed.
        for (View[] views : new View[][]{ playerViews, cameraViews }) {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null) views[i].close();
                views[i] = null;
            }
        }
        clearTargets();
    }

    // ── Przebiegi poza ekranem (GameRendererMixin, przed glownym renderem) ───

    public static void renderMiniViews(class_310 mc, class_757 gameRenderer, class_9779 tickCounter) {
        if (!SpectatorModule.INSTANCE.previewsAllowed()) return;
        for (int i = 0; i < SLOTS; i++) {
            class_742 t = targets[i];
            // A removed target is skipped; updateTargets frees its slot.
            if (t == null || t.method_31481()) continue;
            // The name holds the slot index, so each texture id belongs to a slot, not to a
            // player.
            playerViews[i] = renderPass(mc, gameRenderer, tickCounter, playerViews[i], "player_" + i, t, null);
        }
    }

    public static void renderCameraViews(class_310 mc, class_757 gameRenderer, class_9779 tickCounter) {
        if (!SpectatorModule.INSTANCE.previewsAllowed()) return;
        List<PlacedCamera> cams = CameraManager.getCameras();
        for (int i = 0; i < cams.size() && i < cameraViews.length; i++) {
            cameraViews[i] = renderPass(mc, gameRenderer, tickCounter, cameraViews[i], "camera_" + i, null, cams.get(i));
        }
    }

    /**
     * Jeden przebieg: cel ustawiony, glowny bufor klienta podmieniony na bufor podgladu, render swiata,
     * potem wszystko przywrocone. Bez akcesora (mixiny nie nalozone) render idzie do biezacego bufora.
     */
    private static View renderPass(class_310 mc, class_757 gameRenderer, class_9779 tickCounter, View view,
                                   String name, class_742 player, PlacedCamera cam) {
        // Half the window size, at least 1 px: a 1920x1080 window gives a 960x540 buffer.
        int w = Math.max(1, mc.method_22683().method_4480() / 2);
        int h = Math.max(1, mc.method_22683().method_4507() / 2);
        // Recreated on resize. The old view is closed first, which frees its buffer and
        // unregisters the id that the new view registers again.
        if (view == null || view.fb.field_1482 != w || view.fb.field_1481 != h) {
            if (view != null) view.close();
            view = new View(mc, name, w, h);
        }
        // Without the accessor nothing is swapped.
        MinecraftClientFbAccessor fbs = mc instanceof MinecraftClientFbAccessor a ? a : null;
        class_276 main = fbs != null ? fbs.spectatorhands$getFramebuffer() : null;
        // Targets are set before rendering so the mixins see them during the pass.
        miniViewTarget = player;
        activeCameraTarget = cam;
        try {
            if (fbs != null) fbs.spectatorhands$setFramebuffer(view.fb);
            gameRenderer.method_3188(tickCounter);
            // The owner is updated only when rendering returns normally.
            view.owner = player != null ? player : cam;
        } catch (Throwable t) {
            if (!loggedError) {
                loggedError = true;
                AuditLog.log("[Spectator] blad renderu podgladu " + name + ": " + t);
            }
        } finally {
            miniViewTarget = null;
            activeCameraTarget = null;
            if (fbs != null) fbs.spectatorhands$setFramebuffer(main);
        }
        return view;
    }

    /** Kamera renderowana w tej chwili; null poza przebiegiem kamery. */
    public static PlacedCamera getActiveCameraTarget() {
        return activeCameraTarget;
    }

    /** Gracz renderowany w tej chwili; null poza przebiegiem podgladu. */
    public static class_742 getMiniViewTarget() {
        return miniViewTarget;
    }

    /** Bufor podgladu i jego tekstura zarejestrowana w menedzerze tekstur. */
    private static final class View {
        /**
         * fb and id are fixed for the View's life; owner is the player or camera of the last pass
         * that completed.
         */
        final class_276 fb;
        final class_2960 id;
        Object owner;

        View(class_310 mc, String name, int w, int h) {
            // The name sets the texture id, so recreating a slot's view reuses the same id.
            fb = new class_6367("extremeplus_spectator_" + name, w, h, true);
            id = class_2960.method_60655("extremeplus", "spectator/" + name);
            mc.method_1531().method_4616(id, new FbTexture(fb));
        }

        void close() {
            // Unregisters the texture before destroying the buffer it draws from.
            class_310.method_1551().method_1531().method_4615(id);
            fb.method_1238();
        }
    }
}
