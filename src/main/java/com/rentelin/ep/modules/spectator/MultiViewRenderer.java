package com.rentelin.ep.modules.spectator;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_9779;

/**
 * Podglady poza ekranem: widoki graczy (siatka perspektyw) i postawionych kamer (monitor).
 */
public final class MultiViewRenderer {
    /** FOV widokow kamer (suwak monitora, 30..110). */
    public static float cameraFov = 70f;

    private static final class_742[] NO_TARGETS = new class_742[0];

    private MultiViewRenderer() {}

    public static void clearTargets() {}

    public static void updateTargets(class_310 client) {}

    public static class_742[] getTargets() {
        return NO_TARGETS;
    }

    public static class_2960 getTextureId(int slot) {
        return null;
    }

    public static void drawMiniView(class_332 ctx, int slot, int x, int y, int w, int h) {}

    public static class_2960 getCameraTextureId(int slot) {
        return null;
    }

    public static void drawCameraView(class_332 ctx, int slot, int x, int y, int w, int h) {}

    public static void resetIdle() {}

    public static void tickIdle() {}

    public static void renderMiniViews(class_310 mc, class_757 gameRenderer, class_9779 tickCounter) {}

    public static void renderCameraViews(class_310 mc, class_757 gameRenderer, class_9779 tickCounter) {}

    /** Kamera renderowana w tej chwili; null poza przebiegiem kamery. */
    public static PlacedCamera getActiveCameraTarget() {
        return null;
    }

    /** Gracz renderowany w tej chwili; null poza przebiegiem podgladu. */
    public static class_742 getMiniViewTarget() {
        return null;
    }
}
