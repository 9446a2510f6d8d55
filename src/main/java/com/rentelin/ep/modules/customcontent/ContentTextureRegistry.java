package com.rentelin.ep.modules.customcontent;

import com.rentelin.nametagmod.AuditLog;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Dynamiczne tekstury z wgranych PNG, rejestrowane w menedzerze tekstur pod wlasnym identyfikatorem. */
public final class ContentTextureRegistry {
    private ContentTextureRegistry() {}

    private static final Map<String, class_2960> LOC = new ConcurrentHashMap<>();
    /** Zlecone (albo nieudane) rejestracje; kazdy id rejestrowany najwyzej raz. */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();

    public static class_2960 locFor(String texId) {
        return texId == null ? null : LOC.get(texId);
    }

    /** Tekstury nie sa zwalniane, wiec przypiecie niczego nie zmienia. */
    public static void pin(String texId) {
    }

    /** Dekoduje PNG i rejestruje teksture na watku klienta; locFor zwraca ja od nastepnej klatki. */
    public static void ensure(String texId, byte[] png) {
        // PENDING is never cleared here, so an id whose decode failed is not registered again.
        if (texId == null || png == null || LOC.containsKey(texId) || !PENDING.add(texId)) return;
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            try {
                class_1011 img = class_1011.method_4309(new ByteArrayInputStream(png));
                // Example: "Ab/C d" becomes the path "customcontent/ab_c_d".
                String path = "customcontent/" + texId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
                class_2960 loc = class_2960.method_60655("extremeplus", path);
                mc.method_1531().method_4616(loc, new class_1043(() -> "extremeplus/" + path, img));
                // LOC is set only after registration succeeds, so locFor never returns an
                // unregistered location.
                LOC.put(texId, loc);
            } catch (Throwable t) {
                AuditLog.log("[CustomContent] tekstura " + texId + ": " + t);
            }
        });
    }
}
