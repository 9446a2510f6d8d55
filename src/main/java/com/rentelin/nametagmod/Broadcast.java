package com.rentelin.nametagmod;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;

/**
 * Komunikaty administracji (broadcast): tryb "chat" (domyslny) to linia na czacie z prefiksem
 * Extreme Plus, tryb "hud" to ramka u gory ekranu przez {@value #HUD_MS} ms.
 */
public final class Broadcast {
    static final long HUD_MS = 10_000L;
    private static final String NAME = "Extreme Plus";
    private static final int FROM = 0x8A5CFF, TO = 0xFF66CC;

    private static volatile String hudText = null;
    private static volatile long hudUntil = 0L;

    private Broadcast() {}

    /** Rysuje aktywny broadcast HUD: wysrodkowany u gory ekranu. */
    public static void renderHud(class_332 context) {
        String text = hudText;
        if (text == null || System.currentTimeMillis() >= hudUntil) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1772 == null) return;
        if (mc.field_1690 != null && mc.field_1690.field_1842) return;
        class_2561 line = epGradient().method_10852(class_2561.method_43470(" » " + text)
                .method_27694(s -> s.method_36139(0xFFFFFF).method_10982(false)));
        int w = mc.field_1772.method_27525(line);
        int x = (mc.method_22683().method_4486() - w) / 2;
        int y = 24;
        context.method_25294(x - 6, y - 4, x + w + 6, y + mc.field_1772.field_2000 + 4, 0xC0150A24);
        context.method_51439(mc.field_1772, line, x, y, 0xFFFFFFFF, true);
    }

    /** Pokazuje broadcast; wolane z watku HTTP, wiec czat przez watek klienta. */
    public static void deliver(String text, String mode) {
        AuditLog.log("Broadcast (" + mode + "): " + text);
        if ("hud".equalsIgnoreCase(mode)) {
            hudText = text;
            hudUntil = System.currentTimeMillis() + HUD_MS;
            return;
        }
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (mc.field_1705 == null) return;
            mc.field_1705.method_1743().method_1812(epGradient()
                    .method_10852(class_2561.method_43470(" » ").method_27694(s -> s.method_36139(0x8A5CFF).method_10982(false)))
                    .method_10852(class_2561.method_43470(text).method_27694(s -> s.method_36139(0xFFFFFF).method_10982(false))));
        });
    }

    /** Swiezy, pogrubiony prefiks "Extreme Plus" z gradientem fiolet -> roz. */
    public static class_5250 epGradient() {
        class_5250 out = class_2561.method_43473();
        int n = NAME.length();
        for (int i = 0; i < n; i++) {
            float f = n == 1 ? 0f : (float) i / (n - 1);
            int rgb = mix(FROM >> 16, TO >> 16, f) << 16 | mix(FROM >> 8 & 0xFF, TO >> 8 & 0xFF, f) << 8 | mix(FROM & 0xFF, TO & 0xFF, f);
            out.method_10852(class_2561.method_43470(String.valueOf(NAME.charAt(i)))
                    .method_27694(s -> s.method_36139(rgb).method_10982(true)));
        }
        return out;
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }
}
