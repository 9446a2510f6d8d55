package com.rentelin.ep.modules.streamtweaks;

import dev.syriria.SyriRiaConfig;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * Lokalne ukrywanie pobliskich graczy (model, dźwięki, nicki) w zasięgu z
 * konfiguracji. Dotyczy tylko własnego widoku.
 */
public final class StreamTweaksHide {

    private StreamTweaksHide() {}

    /** Czy pominąć render modelu tej encji (tylko gracz w zasięgu, nigdy my sami). */
    public static boolean shouldHideModel(class_1297 entity) {
        // canHide already covers the module being enabled and the streamer/admin permission, so no
        // other caller needs to check these.
        if (!StreamTweaksModule.INSTANCE.canHide()) return false;
        if (!(entity instanceof class_1657)) return false;
        SyriRiaConfig c = SyriRiaConfig.get();
        if (!c.hidePlayers || c.hideRadius <= 0) return false;
        class_310 mc = class_310.method_1551();
        // Comparing by reference keeps our own model from ever being hidden.
        if (mc.field_1724 == null || entity == mc.field_1724) return false;
        double r = c.hideRadius;
        return entity.method_5858(mc.field_1724) <= r * r;
    }

    /** Czy wyciszyć dźwięk dochodzący z punktu (x,y,z): „Wycisz ukrytych” —
     *  dźwięk blisko (2.5 kratki od wysokości stóp+1) ukrytego gracza. */
    public static boolean shouldMuteAt(double x, double y, double z) {
        if (!StreamTweaksModule.INSTANCE.canHide()) return false;
        SyriRiaConfig c = SyriRiaConfig.get();
        if (!c.hidePlayers || !c.muteHidden || c.hideRadius <= 0) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return false;
        double r = c.hideRadius;
        double near = 2.5;
        for (class_1657 p : mc.field_1687.method_18456()) {
            // Only players that are hidden themselves (within the radius and not us) can mute
            // sounds.
            if (p == mc.field_1724 || p.method_5858(mc.field_1724) > r * r) continue;
            double dx = p.method_23317() - x;
            // The sound is measured against a point one block above the feet, roughly body height;
            // a sound within 2.5 blocks of it gives 6.25 at most.
            double dy = p.method_23318() + 1.0 - y;
            double dz = p.method_23321() - z;
            if (dx * dx + dy * dy + dz * dz <= near * near) return true;
        }
        return false;
    }

    /** Dla OverheadGate: czy ukryć nick tej osoby (flaga „ukryj też nicki”,
     *  zasięg z konfiguracji). Własnego nicka nie chowa nigdy. */
    public static boolean shouldHideNick(UUID uuid) {
        if (uuid == null || !StreamTweaksModule.INSTANCE.canHide()) return false;
        SyriRiaConfig c = SyriRiaConfig.get();
        if (!c.hidePlayers || !c.hideNicks || c.hideRadius <= 0) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return false;
        // Our own nick is refused by UUID before the world lookup.
        if (uuid.equals(mc.field_1724.method_5667())) return false;
        double r = c.hideRadius;
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (uuid.equals(p.method_5667())) {
                // The first player with a matching UUID decides; the result follows the same
                // radius rule as shouldHideModel.
                return p.method_5858(mc.field_1724) <= r * r;
            }
        }
        return false; // gracza nie ma w świecie → normalny wygląd
    }
}
