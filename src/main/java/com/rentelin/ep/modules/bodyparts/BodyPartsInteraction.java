package com.rentelin.ep.modules.bodyparts;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_243;
import net.minecraft.class_310;

/** Ciecie i przeszczep czesci ciala klikniecim gracza nozyczkami / czescia. */
public final class BodyPartsInteraction {
    private BodyPartsInteraction() {}

    /** Moje czesci, ktorych nie bylo w EQ w poprzednim ticku (straznik mial ticka na ich oddanie). */
    private static final Set<String> missing = new HashSet<>();

    public static void register() {
        // Prawy klik na gracza (jak strzyzenie owcy): z czescia w rece przeszczep, z nozyczkami ciecie.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            class_310 mc = class_310.method_1551();
            // Only the local player's main-hand use is handled. PASS lets vanilla handle every
            // other click normally.
            if (player != mc.field_1724 || hand != class_1268.field_5808 || hit == null) return class_1269.field_5811;
            if (!(entity instanceof class_1657 target) || !BodyPartsModule.INSTANCE.canUse()) return class_1269.field_5811;
            String held = BodyPartItems.heldTag();
            // A held part takes precedence: cutting is tried only when no part is held and the
            // main hand has coded scissors.
            boolean done = held != null ? transplant(held, target)
                    : BodyPartsScissors.heldKod() != null && cut(target, partAt(target, hit.method_17784()));
            // On success the click is consumed, so vanilla does not also act on it.
            return done ? class_1269.field_5814 : class_1269.field_5811;
        });
        ClientTickEvents.END_CLIENT_TICK.register(BodyPartsInteraction::tick);
        BodyPartsWorldRenderer.register();
    }

    /** Czesc pod punktem trafienia: glowa (gorna 1/4), nogi (dolne 3/8), reszta rece; strona wg obrotu ofiary. */
    static int partAt(class_1657 victim, class_243 hit) {
        double h = victim.method_17682();
        // f is the hit height as a fraction of the victim's height. For example, height 1.8 with a
        // hit 1.5 above the feet gives f ≈ 0.83, which is the head. A height near zero falls back
        // to 0.5, which is an arm.
        double f = h > 0.01 ? (hit.field_1351 - victim.method_23318()) / h : 0.5;
        if (f > 0.75) return BodyParts.HEAD;
        double yaw = Math.toRadians(victim.method_36454());
        // Prawa strona gracza obroconego o yaw to kierunek (-cos, -sin) w x/z.
        boolean right = -(hit.field_1352 - victim.method_23317()) * Math.cos(yaw)
                - (hit.field_1350 - victim.method_23321()) * Math.sin(yaw) >= 0;
        // f from 0.375 up to 0.75 selects an arm.
        if (f < 0.375) return right ? BodyParts.RIGHT_LEG : BodyParts.LEFT_LEG;
        return right ? BodyParts.RIGHT_ARM : BodyParts.LEFT_ARM;
    }

    /** Odetnij czesc, ktora ofiara jeszcze ma (przeszczepionych nie tniemy); czesc trafia do mojego EQ. */
    static boolean cut(class_1657 victim, int bit) {
        class_310 mc = class_310.method_1551();
        UUID id = victim.method_5667();
        // A part already cut in either the shared view or this table cannot be cut again.
        if (BodyParts.has(BodyPartsRuntime.maskFor(id) | BodyPartsState.maskOf(id), bit)) return false;
        BodyPartsState.cut(id, victim.method_7334().getName(), bit, mc.field_1724.method_5667());
        BodyPartItems.give(victim, bit);
        // Sends the change now instead of waiting up to one cycle.
        BodyPartsSync.poke();
        return true;
    }

    /** Trzymana czesc "uuid:bit" na gracza, ktoremu tej czesci brakuje; czesc znika z EQ. */
    static boolean transplant(String tag, class_1657 target) {
        // The tag is split at its last colon. With no colon, i is -1 and substring throws, so the
        // method returns false.
        int i = tag.lastIndexOf(':');
        UUID donor, id = target.method_5667();
        int bit;
        try {
            donor = UUID.fromString(tag.substring(0, i));
            bit = Integer.parseInt(tag.substring(i + 1));
        } catch (RuntimeException e) {
            return false;
        }
        // Only parts that are cut but not yet replaced accept a transplant. For example, with
        // LEFT_ARM and HEAD cut and HEAD already transplanted, only LEFT_ARM qualifies.
        int lacking = (BodyPartsRuntime.maskFor(id) | BodyPartsState.maskOf(id))
                & ~(BodyPartsRuntime.transplantMaskFor(id) | BodyPartsState.transplantsOf(id));
        if (!BodyParts.has(lacking, bit)) return false;
        BodyPartsState.transplant(donor, bit, id, target.method_7334().getName());
        BodyPartItems.removePart(donor, bit);
        BodyPartsSync.poke();
        return true;
    }

    /** Czesc, ktorej drugi tick nie ma w EQ (wyrzucona Q albo z ekranu), lezy tam, gdzie stoje. */
    private static void tick(class_310 mc) {
        if (mc.field_1724 == null || !BodyPartsModule.INSTANCE.isEnabled()) { missing.clear(); return; }
        class_1661 inv = mc.field_1724.method_31548();
        // When the inventory is full, the check is skipped and the missing set is kept for the
        // next tick.
        if (inv.method_7376() < 0) return; // pelne EQ: straznik nie mial gdzie oddac czesci
        Set<String> gone = BodyPartsState.heldBy(mc.field_1724.method_5667());
        for (int s = 0; s < inv.method_5439(); s++) gone.remove(BodyPartItems.tagOf(inv.method_5438(s)));
        boolean dropped = false;
        for (String tag : gone) {
            // The first tick a part is absent it is only recorded; on the next tick it is dropped
            // at the player's position.
            if (missing.contains(tag)) dropped |= BodyPartsState.drop(tag, mc.field_1724.method_5667(),
                    mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321());
        }
        // missing becomes the parts absent for the first time this tick; parts already handled are
        // not carried over.
        gone.removeAll(missing);
        missing.clear();
        missing.addAll(gone);
        if (dropped) BodyPartsSync.poke();
    }
}
