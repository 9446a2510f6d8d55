package com.rentelin.ep.modules.bodyparts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_9279;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

/**
 * Przedmioty "Czesc ciala" w EQ. Kazdy ma w CUSTOM_DATA tag "<uuid>:<bit>"
 * wskazujacy konkretna odcieta czesc; lista carried pilnuje, zeby czesc
 * wrocila do EQ, dopoki nie zostanie upuszczona lub usunieta.
 */
public final class BodyPartItems {
    private BodyPartItems() {}

    /**
     * Key inside CUSTOM_DATA; tagOf treats a missing or empty value under it as "not a body part".
     */
    private static final String MARKER = "ep_bp"; // CUSTOM_DATA: "<uuid>:<bit>"

    /** Pilnowana czesc - trzymamy wzorcowy stack, zeby moc ja odtworzyc. */
    private static final class Carried {
        /**
         * Template stack kept as given; each insertion into the inventory uses a copy, so the
         * template itself never sits in a slot.
         */
        final class_1799 stack;
        final String tag;
        /**
         * Becomes true whenever the part is found or put back; the GUI branch of tick drops a
         * missing entry only while this is true.
         */
        boolean present = true;
        Carried(String tag, class_1799 stack) { this.tag = tag; this.stack = stack; }
    }
    /**
     * Plain list with no locking; all access is assumed to happen on the client thread.
     */
    private static final List<Carried> carried = new ArrayList<>();

    /** Dodaj czesc do EQ (raz na tag uuid:part) i zacznij ja pilnowac. */
    public static void give(class_1657 victim, int part) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        String tag = victim.method_5667() + ":" + part;
        // One entry per "<uuid>:<bit>" tag; giving the same part again while it is still carried
        // does nothing.
        for (Carried c : carried) if (c.tag.equals(tag)) return; // juz mamy
        class_1799 stack = makeStack(victim, part, tag);
        class_1661 inv = mc.field_1724.method_31548();
        // Returns -1 when there is no empty slot; the part is then not tracked at all, so tick
        // will not retry it later.
        int free = inv.method_7376(); // wolny slot, lub -1
        if (free < 0) {
            // EQ pelne: czesc przepada, gracz dostaje komunikat
            mc.field_1724.method_7353(class_2561.method_43470("[Części ciała] EQ pełne - część przepadła (TODO: na ziemię).")
                    .method_27692(class_124.field_1054), true);
            return;
        }
        // The copy goes into the inventory and the original is kept as the template for later
        // restores.
        inv.method_5447(free, stack.method_7972());
        carried.add(new Carried(tag, stack));
    }

    /** Co tick: przywracaj zgubione czesci do EQ; przy otwartym GUI przestan pilnowac brakujacych. */
    public static void tick(class_310 mc) {
        if (!BodyPartsModule.INSTANCE.isEnabled() || mc.field_1724 == null) return;
        if (carried.isEmpty()) return;
        class_1661 inv = mc.field_1724.method_31548();
        // Any open screen counts, including the inventory itself, where moving or removing stacks
        // happens.
        boolean gui = mc.field_1755 != null;
        Iterator<Carried> it = carried.iterator();
        while (it.hasNext()) {
            Carried c = it.next();
            int slot = slotOf(inv, c.tag);
            // Lookup is by tag, not by slot, so moving the part to another slot still counts as
            // present.
            if (slot >= 0) { c.present = true; continue; } // jest w EQ - ok
            if (gui) {
                // Otwarty ekran: nie tworzymy stackow; brakujaca czesc przestaje byc pilnowana.
                if (c.present) it.remove();
                continue;
            }
            // poza GUI: przywroc brakujaca czesc
            int free = inv.method_7376();
            // With a full inventory nothing is restored this tick; it is tried again on the next
            // tick.
            if (free >= 0) { inv.method_5447(free, c.stack.method_7972()); c.present = true; }
        }
    }

    /** Upuszczenie: gdy wybrany stack to czesc - przestan ja pilnowac. */
    public static void onDrop(class_310 mc) {
        if (mc.field_1724 == null) return;
        // Reads the selected hotbar stack, so this must run before the drop actually empties that
        // slot.
        String held = tagOf(mc.field_1724.method_31548().method_7391());
        if (held != null) carried.removeIf(c -> c.tag.equals(held));
    }

    /** Usun czesc z EQ i przestan ja pilnowac. */
    public static void removePart(UUID victim, int part) {
        class_310 mc = class_310.method_1551();
        String tag = victim + ":" + part;
        // Tracking is dropped before the stack is removed, so tick cannot put the part back in
        // between.
        carried.removeIf(c -> c.tag.equals(tag));
        // Clears only the first matching slot; the tag is unique per part while tracked.
        if (mc.field_1724 != null) removeTagFromInv(mc.field_1724.method_31548(), tag);
    }

    /** Usun wszystkie czesci z EQ i wyczysc liste pilnowanych. */
    public static void reset() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            class_1661 inv = mc.field_1724.method_31548();
            // Removes every stack carrying the marker, including parts that are no longer tracked.
            for (int i = 0; i < inv.method_5439(); i++) {
                if (isPartItem(inv.method_5438(i))) inv.method_5447(i, class_1799.field_8037);
            }
        }
        carried.clear();
    }

    private static class_1799 makeStack(class_1657 victim, int part, String tag) {
        String n = victim.method_7334().getName();
        class_1799 s;
        String title;
        if (part == BodyParts.HEAD) {
            s = new class_1799(class_1802.field_8575);
            try {
                // Owner profile component, so the head is drawn with the victim's skin; failure
                // keeps a plain head and never stops the part being created.
                s.method_57379(class_9334.field_49617, new class_9296(victim.method_7334())); // profil ofiary (skin)
            } catch (Throwable ignore) {}
            title = "Głowa: " + n;
        } else if (part == BodyParts.LEFT_LEG || part == BodyParts.RIGHT_LEG) {
            s = new class_1799(class_1802.field_8606);
            title = ((part == BodyParts.LEFT_LEG ? "Lewa noga: " : "Prawa noga: ") + n);
        } else {
            s = new class_1799(class_1802.field_8600);
            title = ((part == BodyParts.LEFT_ARM ? "Lewa ręka: " : "Prawa ręka: ") + n);
        }
        // The explicit name component means the BlockSwitch name swap leaves these items alone.
        s.method_57379(class_9334.field_49631, class_2561.method_43470(title).method_27692(class_124.field_1061)
                .method_27694(st -> st.method_10978(false))); // nie-kursywa
        class_2487 data = new class_2487();
        data.method_10582(MARKER, tag);
        s.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        return s;
    }

    /** Tag czesci trzymanej w glownej rece (lub null). */
    public static String heldTag() {
        class_310 mc = class_310.method_1551();
        // Looks at the main hand, while onDrop looks at the selected hotbar slot.
        return mc.field_1724 == null ? null : tagOf(mc.field_1724.method_6047());
    }

    /** Tag czesci "<uuid>:<part>" z danych stacka, lub null. */
    public static String tagOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_9279 cd = stack.method_58694(class_9334.field_49628);
        if (cd == null) return null;
        class_2487 t = cd.method_57461();
        // An empty stored value is mapped to null just like a missing key.
        String v = t.method_10545(MARKER) ? t.method_68564(MARKER, "") : null;
        return (v == null || v.isEmpty()) ? null : v;
    }

    private static boolean isPartItem(class_1799 stack) { return tagOf(stack) != null; }

    private static int slotOf(class_1661 inv, String tag) {
        // Linear scan of every slot, done once per carried part on each tick.
        for (int i = 0; i < inv.method_5439(); i++) if (tag.equals(tagOf(inv.method_5438(i)))) return i;
        return -1;
    }

    private static void removeTagFromInv(class_1661 inv, String tag) {
        int s = slotOf(inv, tag);
        if (s >= 0) inv.method_5447(s, class_1799.field_8037);
    }
}
