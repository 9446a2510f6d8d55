package com.rentelin.ep.modules.tv;

import java.util.List;

/** Zdalne telewizory (postawione przez innych graczy); lista podmieniana w calosci. */
public final class TvRuntime {
    private TvRuntime() {}

    /** Wpis renderu zdalnego TV: te same pola co moj TV. */
    public static final class Rendered extends TvState.Tv {
        public Rendered(double x, double y, double z, float yaw, int size, String url, boolean playing, float volume) {
            super(x, y, z, yaw, size, url, playing, volume);
        }
    }

    /** Renderer czyta cala liste jednym odczytem; lista jest podmieniana, nigdy zmieniana w miejscu. */
    private static volatile List<Rendered> RENDER = List.of();

    public static List<Rendered> getRenderList() { return RENDER; }

    public static void setRemote(List<Rendered> list) { RENDER = List.copyOf(list); }

    public static void clear() { RENDER = List.of(); }

    /** Zdalny TV w tym miejscu albo null. */
    public static Rendered at(double x, double y, double z) {
        for (Rendered r : RENDER) if (TvState.posKey(r.x, r.y, r.z).equals(TvState.posKey(x, y, z))) return r;
        return null;
    }
}
