/*
 * Simulates a client-side thrown pearl and routes the use action: register hooks item use so that,
 * for the local player holding the marked pearl, use either leaves the room or starts a throw.
 * throwPearl seeds the shared static position, velocity and tick counter and sets active. tick
 * must then be called once per client tick to advance that state, trace blocks and other players
 * along each step, and end the flight on a head hit, a block hit, a missing world or player, or
 * the step limit. A head hit stores the target as viewer and sends teleport, scale and glossy
 * commands, which exit reverses; the renderer reads isActive and pearlPos.
 */
package com.rentelin.ep.modules.jdwg;

import java.util.Optional;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_742;

/**
 * J.D.W.G. — magiczna perła: rzut + balistyka + trafienie głowy.
 * Rzut wyłącznie z trzymanej perły; w pokoju użycie perły oznacza wyjście.
 */
public final class JdwgPearl {

    private JdwgPearl() {}

    /**
     * Flight lasts at most 100 steps; ticks is pre-incremented, so step 101 ends the flight
     * without moving.
     */
    private static final int MAX_TICKS = 100;
    /**
     * Initial velocity is the look vector times this, so a unit look vector gives 1.5 blocks per
     * step.
     */
    private static final double THROW_SPEED = 1.5;
    /**
     * Each step velocity is multiplied by DRAG and then GRAVITY is subtracted from Y: a level
     * throw at 1.5 becomes horizontal 1.485 with Y -0.03 after one step.
     */
    private static final double GRAVITY = 0.03;
    private static final double DRAG = 0.99;
    /**
     * A player hit counts as a head hit only above 72% of the player's height measured from their
     * Y; for a height of 1.8 that is more than about 1.296 above their Y.
     */
    private static final double HEAD_FRACTION = 0.72;

    /**
     * Read by the use callback, tick and the renderer; volatile so reads from other threads see
     * the latest write.
     */
    private static volatile boolean active = false;
    /**
     * Current position and per-step velocity, meaningful only while active; after landing pos
     * holds the block hit point.
     */
    private static class_243 pos = class_243.field_1353, vel = class_243.field_1353;
    private static int ticks = 0;

    public static void register() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Each guard returns the same result as an unhandled use; only when every check passes
            // is the other result returned.
            if (!JdwgModule.INSTANCE.canUse()) return class_1269.field_5811;
            class_310 mc = class_310.method_1551();
            if (player != mc.field_1724) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            if (!JdwgPearlItem.isHeldPearl()) return class_1269.field_5811;
            // Inside the saved room the pearl is the exit key, so a throw only starts from
            // outside.
            if (JdwgState.insideRoom()) exit(mc); else throwPearl(mc);
            return class_1269.field_5814;
        });
    }

    private static void throwPearl(class_310 mc) {
        if (mc.field_1724 == null) return;
        // State is simply overwritten, so a new throw replaces any pearl still in flight.
        pos = mc.field_1724.method_5836(1f);
        vel = mc.field_1724.method_5828(1f).method_1021(THROW_SPEED);
        ticks = 0;
        active = true;
        mc.field_1724.method_6104(class_1268.field_5808);
        if (mc.field_1687 != null) mc.field_1687.method_8486(pos.field_1352, pos.field_1351, pos.field_1350,
                class_3417.field_14757, class_3419.field_15248, 0.6f, 0.4f, false);
    }

    public static void tick(class_310 mc) {
        if (!active) return;
        // Losing the world or player mid-flight cancels the pearl instead of tracing against null.
        if (mc.field_1687 == null || mc.field_1724 == null) { active = false; return; }
        if (++ticks > MAX_TICKS) { active = false; return; }

        // Each step is traced as a straight segment from pos to pos+vel, so a fast pearl cannot
        // pass through thin targets between steps.
        class_243 from = pos, to = pos.method_1019(vel);
        // MAX_VALUE marks that no block was hit and is what head distances are compared against.
        double blockDist = Double.MAX_VALUE;
        class_3965 blockHit = mc.field_1687.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, mc.field_1724));
        if (blockHit.method_17783() != class_239.class_240.field_1333) blockDist = from.method_1022(blockHit.method_17784());

        // Trafienie w głowę dowolnego innego gracza (AABB powiększone o 0.3, górna część wysokości).
        class_742 headTarget = null;
        double headDist = Double.MAX_VALUE;
        for (class_742 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724 || p.method_31481()) continue;
            // The hit point is on the box grown by 0.3, so it can lie outside the player and the
            // height fraction can exceed 1.
            Optional<class_243> hit = p.method_5829().method_1014(0.3).method_992(from, to);
            if (hit.isEmpty()) continue;
            class_243 hitPos = hit.get();
            double h = p.method_17682();
            // For a player at Y 64 with height 1.8, a hit at Y 65.5 gives 1.5/1.8 ≈ 0.83, a head
            // hit; near-zero heights fall back to 0.5, which never qualifies.
            double f = (h > 0.01) ? ((hitPos.field_1351 - p.method_23318()) / h) : 0.5;
            if (f > HEAD_FRACTION) {
                double dist = from.method_1022(hitPos);
                // Keeps only the nearest qualifying player along this step.
                if (dist < headDist) { headDist = dist; headTarget = p; }
            }
        }

        // Głowa wygrywa, jeśli jest nie dalej niż trafiony blok.
        if (headTarget != null && headDist <= blockDist) {
            // Because the check above uses <=, a tie between head and block goes to the head.
            onHeadHit(mc, headTarget);
            active = false;
            return;
        }
        if (blockDist != Double.MAX_VALUE) {
            // The pearl is moved onto the block hit point so the burst spawns there.
            pos = blockHit.method_17784();
            deathParticles(mc);
            active = false;
            return;
        }

        // No hit: advance to the segment end, leave a trail there, then update velocity for the
        // next step.
        pos = to;
        trail(mc);
        vel = vel.method_1021(DRAG).method_1023(0, GRAVITY, 0);
    }

    private static void onHeadHit(class_310 mc, class_742 target) {
        String nick = target.method_7334().getName();
        // The viewer is stored before teleporting so JdwgState.viewer can find them when the
        // player later exits.
        JdwgConfig.setViewer(target.method_5667().toString(), nick);
        JdwgRoom.teleportToCenter();
        // Scale 1 restores normal size in the room; exit sets 0.05.
        selfScale(mc, "1");
        JdwgCommandQueue.sendNow("glossy " + nick);
        deathParticles(mc);
    }

    private static void selfScale(class_310 mc, String value) {
        if (mc.field_1724 == null) return;
        JdwgCommandQueue.sendNow("attribute " + mc.field_1724.method_7334().getName()
                + " minecraft:scale base set " + value);
    }

    /** Wyjście z pokoju: teleport na blok za plecami widza i zmniejszenie skali do 0.05. */
    private static void exit(class_310 mc) {
        class_742 v = JdwgState.viewer();
        // Without a stored or loaded viewer exit does nothing, yet the use is still consumed.
        if (v == null) return;
        // Target is the neighbour of the viewer's block opposite the horizontal direction derived
        // from their yaw, i.e. one block behind them.
        class_2338 out = v.method_24515().method_10093(class_2350.method_10150(v.method_36454()).method_10153());
        JdwgCommandQueue.sendNow("tp " + out.method_10263() + " " + out.method_10264() + " " + out.method_10260());
        selfScale(mc, "0.05");
        JdwgCommandQueue.sendNow("glossy " + v.method_7334().getName());
    }

    public static boolean isActive() { return active; }
    /**
     * pos keeps its last value after a flight ends, so callers check isActive first, as the
     * renderer does.
     */
    public static class_243 pearlPos() { return pos; }
    /**
     * Stops the flight with no particles or commands.
     */
    public static void clear() { active = false; }

    private static void trail(class_310 mc) {
        if (mc.field_1687 == null) return;
        // Two particles per step with random velocity in ±0.1 per axis.
        for (int k = 0; k < 2; k++) {
            mc.field_1687.method_8406(class_2398.field_11214, pos.field_1352, pos.field_1351, pos.field_1350,
                    (Math.random() - 0.5) * 0.2, (Math.random() - 0.5) * 0.2, (Math.random() - 0.5) * 0.2);
        }
    }

    private static void deathParticles(class_310 mc) {
        if (mc.field_1687 == null) return;
        // Ten particles with velocity in ±0.3 per axis for a larger burst at the end point.
        for (int k = 0; k < 10; k++) {
            mc.field_1687.method_8406(class_2398.field_11214, pos.field_1352, pos.field_1351, pos.field_1350,
                    (Math.random() - 0.5) * 0.6, (Math.random() - 0.5) * 0.6, (Math.random() - 0.5) * 0.6);
        }
    }
}
