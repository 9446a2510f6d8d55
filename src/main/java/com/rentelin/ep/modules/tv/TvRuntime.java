package com.rentelin.ep.modules.tv;

import java.util.List;

/** Zdalne telewizory (postawione przez innych / serwer); lista podmieniana w calosci. */
public final class TvRuntime {
    private TvRuntime() {}

    /** Wpis renderu zdalnego TV. */
    public static final class Rendered {
        public double x, y, z;
        public float yaw;
        public int size;
        public String url;
        public boolean playing;
        public float volume;

        public Rendered(double x, double y, double z, float yaw, int size, String url, boolean playing, float volume) {
            this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.size = size;
            this.url = url; this.playing = playing; this.volume = volume;
        }

        public double widthBlocks() { return size; }
        public double heightBlocks() { return size * 9.0 / 16.0; }
    }

    private static volatile List<Rendered> RENDER = List.of();

    public static List<Rendered> getRenderList() { return RENDER; }
}
