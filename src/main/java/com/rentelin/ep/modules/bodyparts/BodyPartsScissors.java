package com.rentelin.ep.modules.bodyparts;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** Nozyczki tnace z kodem: wydawanie, pilnowanie w EQ i usuwanie. */
public final class BodyPartsScissors {
    private BodyPartsScissors() {}

    private static final String MARKER = "ep_bp_scissors"; // CUSTOM_DATA: kod
    /** Wzorzec pilnowanych nozyczek; null = nic nie pilnujemy. */
    private static class_1799 guarded;

    /** Nozyczki z kodem do wolnego slotu; false gdy EQ pelne. */
    public static boolean give(String kod) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        class_1661 inv = mc.field_1724.method_31548();
        int free = inv.method_7376();
        // method_7376 returns a negative value when no slot is free.
        if (free < 0) return false;
        class_1799 s = new class_1799(class_1802.field_8868);
        s.method_57379(class_9334.field_49631, class_2561.method_43470("Nożyczki tnące").method_27692(class_124.field_1065)
                .method_27694(st -> st.method_10978(false)));
        class_2487 t = new class_2487();
        t.method_10582(MARKER, kod);
        s.method_57379(class_9334.field_49628, class_9279.method_57456(t));
        inv.method_5447(free, s.method_7972());
        guarded = s;
        return true;
    }

    /** Co tick, jak czesci ciala: zgubione poza GUI wracaja; wyrzucone z otwartego ekranu przestaja byc pilnowane. */
    public static void tick(class_310 mc) {
        if (guarded == null || !BodyPartsModule.INSTANCE.isEnabled() || mc.field_1724 == null) return;
        class_1661 inv = mc.field_1724.method_31548();
        // Any coded scissors in any slot count as present, not only the guarded pair.
        for (int i = 0; i < inv.method_5439(); i++) if (kodOf(inv.method_5438(i)) != null) return;
        // Scissors missing while a screen is open are treated as intentionally thrown away, and
        // guarding stops.
        if (mc.field_1755 != null) { guarded = null; return; }
        int free = inv.method_7376();
        // With a full inventory nothing is given back now; the next tick tries again.
        if (free >= 0) inv.method_5447(free, guarded.method_7972());
    }

    /** Usun nozyczki z EQ i przestan pilnowac. */
    public static void reset() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            class_1661 inv = mc.field_1724.method_31548();
            for (int i = 0; i < inv.method_5439(); i++)
                if (kodOf(inv.method_5438(i)) != null) inv.method_5447(i, class_1799.field_8037);
        }
        guarded = null;
    }

    /** Kod nozyczek w glownej rece, lub null. */
    static String heldKod() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 == null ? null : kodOf(mc.field_1724.method_6047());
    }

    private static String kodOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_9279 cd = stack.method_58694(class_9334.field_49628);
        if (cd == null) return null;
        class_2487 t = cd.method_57461();
        String v = t.method_10545(MARKER) ? t.method_68564(MARKER, "") : null;
        // A missing or empty code counts as no code.
        return (v == null || v.isEmpty()) ? null : v;
    }
}
