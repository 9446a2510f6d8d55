package com.rentelin.ep.modules.customcontent;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

/** Cache renderu przebran per gracz (UUID): atrapa moba albo zbakowany model GEO, plus lokalny podglad. */
public final class ContentRuntime {
    private ContentRuntime() {}

    public static final class GeoHandle {
        public GeoModel.Baked baked;
        public class_2960 texture;
        public float scale = 1.0f;
        public float yOff;
    }

    public static boolean isAnyActive() {
        return false;
    }

    public static class_1297 entityFor(UUID id) {
        return null;
    }

    public static float yOffFor(UUID id) {
        return 0.0f;
    }

    public static float eyeOffFor(UUID id) {
        return 0.0f;
    }

    public static GeoHandle geoFor(UUID id) {
        return null;
    }

    public static void setPreview(UUID id, ContentState state) {
    }

    public static void clearPreview() {
    }
}
