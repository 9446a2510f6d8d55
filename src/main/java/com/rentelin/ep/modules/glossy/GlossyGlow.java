package com.rentelin.ep.modules.glossy;

import dev.syriria.NameResolver;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_640;

/**
 * Decyzja podswietlenia Glossy, czytana przez haki glow ({@code Streamer.shouldGlow}):
 * inny gracz wybrany przez /glossy (nick z profilu albo ustalony przez NameResolver)
 * albo w promieniu /glossyall od lokalnego gracza.
 */
public final class GlossyGlow {
    private GlossyGlow() {}

    public static boolean shouldGlow(class_1297 entity) {
        if (!(entity instanceof class_1657 p) || !GlossyModule.INSTANCE.isEnabled()) return false;
        class_310 mc = class_310.method_1551();
        // The local player never glows.
        if (p == mc.field_1724) return false;
        // Names are checked only with a non-empty list; the profile name is tried before the one
        // from NameResolver.
        if (GlossyState.size() > 0 && p.method_7334() != null) {
            if (GlossyState.contains(p.method_7334().getName())) return true;
            if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
                class_640 info = mc.field_1724.field_3944.method_2871(p.method_5667());
                if (info != null && GlossyState.contains(NameResolver.resolve(info))) return true;
            }
        }
        double r = GlossyState.getRadius();
        // Squared distance against r*r needs no square root; r <= 0 turns the radius check off.
        return r > 0 && mc.field_1724 != null && mc.field_1724.method_5858(p) <= r * r;
    }
}
