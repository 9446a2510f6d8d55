/*
 * Runs TV placement and interaction from the client tick. While the editor is on, tick recomputes
 * a target point three blocks ahead at the nearest 90-degree heading. The G binding adds a TV
 * there to TvState and pokes TvSync. A fresh press of the use key casts the view ray against local
 * and remote screens and opens TvScreen for the nearest hit. register must run before the first
 * tick, because tick dereferences placeKey.
 */
package com.rentelin.ep.modules.tv;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Edytor stawiania TV: cel (ghost) 3 bloki przed graczem, G stawia tam ekran o biezacym rozmiarze.
 * PPM (klawisz uzycia) na ekranie otwiera {@link TvScreen} - takze przy wylaczonym edytorze.
 */
public final class TvEditor {
    private static final double AHEAD = 3.0;
    /** Zasieg PPM na ekran. */
    private static final double REACH = 20.0;

    private static volatile boolean active = false;
    /**
     * Edge length for new TVs in blocks, kept within 1..16 by setSize.
     */
    private static volatile int size = 4;

    public static volatile boolean hasTarget = false;
    public static volatile double tX, tY, tZ;
    public static volatile float tYaw;

    private static class_304 placeKey;
    /**
     * Use-key state from the previous tick, so only the moment of pressing opens the screen and
     * holding the key does not reopen it every tick.
     */
    private static boolean useWasDown = false;

    private TvEditor() {}

    public static boolean isActive() { return active; }

    public static int size() { return size; }

    /**
     * For example, 20 becomes 16 and 0 becomes 1.
     */
    static void setSize(int s) { size = Math.max(1, Math.min(16, s)); }

    public static void toggle() {
        active = !active;
        chat(active ? "Edytor włączony: G stawia TV (" + size + " bl) przed Tobą, PPM na ekranie ustawia URL."
                : "Edytor wyłączony.", active ? class_124.field_1060 : class_124.field_1080);
    }

    static void register() {
        placeKey = KeyBindingHelper.registerKeyBinding(new class_304("key.extremeplus.tv.place",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.extremeplus.tv"));
        ClientTickEvents.END_CLIENT_TICK.register(TvEditor::tick);
    }

    private static void tick(class_310 mc) {
        boolean on = TvModule.INSTANCE.isEnabled() && mc.field_1724 != null;
        if (on && active) {
            // Obrot do pelnych 90 stopni: ekran stoi rowno ze scianami, przodem do gracza.
            float yaw = Math.round(mc.field_1724.method_36454() / 90.0F) * 90.0F;
            // For example, a yaw of 130 rounds to 90 (130/90 = 1.44 rounds to 1), which puts the
            // target 3 blocks toward -X; a yaw of 0 puts it 3 blocks toward +Z.
            double r = Math.toRadians(yaw);
            tX = mc.field_1724.method_23317() - Math.sin(r) * AHEAD;
            tY = mc.field_1724.method_23318();
            tZ = mc.field_1724.method_23321() + Math.cos(r) * AHEAD;
            tYaw = yaw;
        }
        // Cleared whenever the module is off, there is no player or the editor is off; the last
        // coordinates stay in the fields.
        hasTarget = on && active;
        // Drains every queued press on each tick, even when placing is not possible, so stale
        // presses are not replayed later.
        while (placeKey.method_1436()) {
            if (hasTarget && mc.field_1755 == null) place();
        }
        boolean use = mc.field_1690.field_1904.method_1434();
        if (on && use && !useWasDown && mc.field_1755 == null) {
            double[] hit = lookedAt(mc);
            if (hit != null) mc.method_1507(new TvScreen(hit[0], hit[1], hit[2]));
        }
        useWasDown = use;
    }

    private static void place() {
        // Refuses when TvState already has a TV of mine at this point, and tells the player in
        // chat.
        if (TvState.mineAt(tX, tY, tZ) != null) { chat("W tym miejscu stoi już Twój TV.", class_124.field_1054); return; }
        TvState.add(tX, tY, tZ, tYaw, size);
        TvSync.poke();
        chat("Postawiono TV (" + size + " bl). PPM na ekranie: ustaw URL.", class_124.field_1060);
    }

    /** Pozycja najblizszego widocznego ekranu na linii wzroku (w zasiegu) albo null. */
    static double[] lookedAt(class_310 mc) {
        // Local and remote TVs are merged into one list, so a screen present in both is tested
        // twice and the nearest hit still wins.
        List<double[]> screens = new ArrayList<>(); // x, y, z, yaw, w, h
        for (TvState.Tv t : TvState.snapshot())
            screens.add(new double[] {t.x, t.y, t.z, t.yaw, t.widthBlocks(), t.heightBlocks()});
        for (TvRuntime.Rendered r : TvRuntime.getRenderList())
            screens.add(new double[] {r.x, r.y, r.z, r.yaw, r.widthBlocks(), r.heightBlocks()});
        class_243 eye = mc.field_1724.method_33571(), d = mc.field_1724.method_5720();
        double[] best = null;
        // Starting at REACH means hits beyond 20 blocks are never picked; because of <=, a later
        // screen at an equal distance replaces the earlier one.
        double bestT = REACH;
        for (double[] s : screens) {
            // Screens hidden with "Ukryj u mnie" cannot be hit.
            if (TvState.isSuppressed(s[0], s[1], s[2])) continue;
            double t = hit(eye, d, s);
            if (t >= 0 && t <= bestT) { bestT = t; best = s; }
        }
        return best;
    }

    /**
     * Odleglosc wzdluz promienia do plaszczyzny ekranu (normalna i os w prawo jak w TvWorldRenderer),
     * albo -1, gdy promien mija prostokat.
     */
    static double hit(class_243 eye, class_243 d, double[] s) {
        double yaw = Math.toRadians(s[3]);
        // n is the screen's normal and r its right-hand axis in the horizontal plane; at yaw 0, n
        // = (0,0,-1) and r = (-1,0,0).
        double nx = Math.sin(yaw), nz = -Math.cos(yaw), rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double denom = d.field_1352 * nx + d.field_1350 * nz;
        // A ray almost parallel to the plane has no usable crossing point.
        if (Math.abs(denom) < 1e-6) return -1;
        // Gives the distance along d to the plane; a negative value means the plane is behind the
        // eye.
        double t = ((s[0] - eye.field_1352) * nx + (s[2] - eye.field_1350) * nz) / denom;
        if (t < 0) return -1;
        double hx = eye.field_1352 + d.field_1352 * t - s[0], hz = eye.field_1350 + d.field_1350 * t - s[2];
        double v = eye.field_1351 + d.field_1351 * t - s[1];
        // The hit must lie within half the width on either side of the centre and between the base
        // at s[1] and s[1] plus the height; for example, a 4-wide screen accepts sideways offsets
        // from -2 to 2.
        return Math.abs(hx * rx + hz * rz) <= s[4] / 2.0 && v >= 0 && v <= s[5] ? t : -1;
    }

    static void chat(String msg, class_124 color) {
        class_310 mc = class_310.method_1551();
        // The message is dropped when field_1724 is null.
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("[TV] " + msg).method_27692(color), false);
    }
}
