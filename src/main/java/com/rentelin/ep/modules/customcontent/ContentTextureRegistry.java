package com.rentelin.ep.modules.customcontent;

import net.minecraft.class_2960;

/** Dynamiczne tekstury z wgranych PNG, rejestrowane w menedzerze tekstur pod wlasnym identyfikatorem. */
public final class ContentTextureRegistry {
    private ContentTextureRegistry() {}

    public static class_2960 locFor(String texId) {
        return null;
    }

    public static void pin(String texId) {
    }

    public static void ensure(String texId, byte[] png) {
    }
}
