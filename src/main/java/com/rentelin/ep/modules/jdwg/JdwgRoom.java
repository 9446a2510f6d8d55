/*
 * Builds and resets a room around the local player by queuing WorldEdit region commands, and
 * stores its geometry in JdwgConfig for the rest of the module. build derives an interior box from
 * the player's block, a one-block shell around it, a glass window on the wall the player faces and
 * an anchor for the POV screen, saves all of it, then enqueues fill commands and a teleport to the
 * centre. reset regenerates the saved outer box and clears config and pearl; teleportToCenter
 * sends the stored centre at once instead of through the queue.
 */
package com.rentelin.ep.modules.jdwg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * J.D.W.G. — budowa i reset pokoju wokół pozycji gracza (komendy WorldEdit przez kolejkę).
 */
public final class JdwgRoom {

    private JdwgRoom() {}

    public static void build(FabricClientCommandSource src) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) { feedback(src, "Brak gracza.", class_124.field_1061); return; }
        class_2338 p = mc.field_1724.method_24515();
        int px = p.method_10263(), py = p.method_10264(), pz = p.method_10260();
        // A vertical result is replaced by field_11043, which the switch handles in its default
        // branch, so the window always lands on a side wall.
        class_2350 face = class_2350.method_10150(mc.field_1724.method_36454());
        if (!face.method_10166().method_10179()) face = class_2350.field_11043;

        // Interior is 10 blocks per horizontal axis and 7 high: a player at (0,64,0) gets x -4..5,
        // y 64..70, z -4..5.
        int iMinX = px - 4, iMaxX = px + 5, iMinZ = pz - 4, iMaxZ = pz + 5;
        int iMinY = py, iMaxY = py + 6;
        // The shell grows the interior by one on every side, e.g. x -5..6, y 63..71, z -5..6 for
        // the same player.
        int oMinX = iMinX - 1, oMaxX = iMaxX + 1, oMinZ = iMinZ - 1, oMaxZ = iMaxZ + 1;
        int oMinY = iMinY - 1, oMaxY = iMaxY + 1;

        // Środek pokoju = blok gracza; Y jak gracz
        double cx = px + 0.5, cy = py, cz = pz + 0.5;

        // Okno na ścianie, w którą patrzy gracz; bx/by/bz i winYaw to zakotwiczenie ekranu POV tuż za oknem.
        double bx = 0, bz = 0, by = py;
        float winYaw = 0f;
        int[] win;
        switch (face) {
            // Each window is a 10-wide, 6-tall part of one shell wall starting at floor level; the
            // anchor is 5 blocks from the interior's low corner, centring it, and 0.1 or 0.9 into
            // the wall block so it sits near the wall's outward face.
            case field_11035 -> { win = new int[]{iMinX, py, oMaxZ, iMaxX, py + 5, oMaxZ}; bx = iMinX + 5.0; bz = oMaxZ + 0.9; winYaw = 0f; }
            case field_11039 -> { win = new int[]{oMinX, py, iMinZ, oMinX, py + 5, iMaxZ}; bx = oMinX + 0.1; bz = iMinZ + 5.0; winYaw = 90f; }
            case field_11034 -> { win = new int[]{oMaxX, py, iMinZ, oMaxX, py + 5, iMaxZ}; bx = oMaxX + 0.9; bz = iMinZ + 5.0; winYaw = 270f; }
            // Every direction not listed, including the fallback, uses the low-Z wall with yaw
            // 180.
            default          -> { win = new int[]{iMinX, py, oMinZ, iMaxX, py + 5, oMinZ}; bx = iMinX + 5.0; bz = oMinZ + 0.1; winYaw = 180f; }
        }

        // Geometry is saved before any command runs, so insideRoom and the renderer use the new
        // room while building is still queued.
        JdwgConfig.setRoom(new int[]{oMinX, oMinY, oMinZ, oMaxX, oMaxY, oMaxZ},
                new int[]{iMinX, iMinY, iMinZ, iMaxX, iMaxY, iMaxZ},
                cx, cy, cz, face.method_10151().toUpperCase(Locale.ROOT), bx, by, bz, winYaw);

        List<String> cmds = new ArrayList<>();
        // Order matters: fill the whole shell box, hollow the interior with air, then cut the
        // window; any other order would refill the interior or window.
        cmds.add(pos1(oMinX, oMinY, oMinZ)); cmds.add(pos2(oMaxX, oMaxY, oMaxZ)); cmds.add("/set white_terracotta");
        cmds.add(pos1(iMinX, iMinY, iMinZ)); cmds.add(pos2(iMaxX, iMaxY, iMaxZ)); cmds.add("/set air");
        cmds.add(pos1(win[0], win[1], win[2])); cmds.add(pos2(win[3], win[4], win[5])); cmds.add("/set glass");
        // The teleport comes last so it runs after the room exists; tp floors the centre back to
        // the player's block.
        cmds.add(tp(cx, cy, cz));
        JdwgCommandQueue.enqueue(cmds);

        feedback(src, "Buduję pokój głowy (ściana okna: " + face.method_10151().toUpperCase(Locale.ROOT)
                + "). Po chwili teleport do środka.", class_124.field_1075);
    }

    public static void reset(FabricClientCommandSource src) {
        // With no saved room there is nothing to regenerate, but config and pearl are still
        // cleared.
        if (!JdwgConfig.hasRoom) {
            feedback(src, "Brak zapisanego pokoju.", class_124.field_1080);
            JdwgConfig.clear();
            JdwgPearlItem.reset();
            return;
        }
        List<String> cmds = new ArrayList<>();
        cmds.add(pos1(JdwgConfig.oMinX, JdwgConfig.oMinY, JdwgConfig.oMinZ));
        cmds.add(pos2(JdwgConfig.oMaxX, JdwgConfig.oMaxY, JdwgConfig.oMaxZ));
        // Regenerating the outer box covers shell, interior and window alike.
        cmds.add("/regen");
        JdwgCommandQueue.enqueue(cmds);
        // Clearing right after enqueueing is fine because the queued commands already hold the
        // coordinates as text.
        JdwgConfig.clear();
        JdwgPearlItem.reset();
        feedback(src, "Reset: regeneruję obszar pokoju i czyszczę lokację/widza.", class_124.field_1054);
    }

    public static void teleportToCenter() {
        JdwgCommandQueue.sendNow(tp(JdwgConfig.centerX, JdwgConfig.centerY, JdwgConfig.centerZ));
    }

    private static String pos1(int x, int y, int z) { return "/pos1 " + x + "," + y + "," + z; }
    private static String pos2(int x, int y, int z) { return "/pos2 " + x + "," + y + "," + z; }
    private static String tp(double x, double y, double z) {
        // Flooring before the cast rounds negatives down: -4.5 becomes -5, not -4.
        return "tp " + ((long) Math.floor(x)) + " " + ((long) Math.floor(y)) + " " + ((long) Math.floor(z));
    }

    private static void feedback(FabricClientCommandSource s, String msg, class_124 color) {
        s.sendFeedback(class_2561.method_43470("[Extreme Plus] JDWG: " + msg).method_27692(color));
    }
}
