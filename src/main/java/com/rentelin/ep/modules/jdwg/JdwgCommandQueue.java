package com.rentelin.ep.modules.jdwg;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_310;

/**
 * Kolejka komend serwera (WorldEdit, tp) wysylanych z odstepem kilku tickow. Komendy ida bez
 * ukosnika przez polaczenie gracza, jak w PlayerInfoScreen: komenda klienta (np. glossy) wykonuje
 * sie u nas, reszta trafia na serwer ("/set" z kolejki = "//set" WorldEdit).
 */
public final class JdwgCommandQueue {
    private JdwgCommandQueue() {}

    /** Odstep miedzy komendami z kolejki (ticki). */
    static final int SPACING_TICKS = 4;

    private static final Queue<String> QUEUE = new ConcurrentLinkedQueue<>();
    private static int wait = 0;

    public static void enqueue(List<String> cmds) {
        QUEUE.addAll(cmds);
    }

    public static void sendNow(String cmd) {
        class_310 mc = class_310.method_1551();
        // Without a player or a connection the command is dropped silently.
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return;
        mc.field_1724.field_3944.method_45730(cmd);
    }

    /** Co tick: nastepna komenda co SPACING_TICKS; bez gracza (rozlaczenie) kolejka przepada. */
    static void tick(class_310 mc) {
        // Pending commands are dropped on disconnect, so they never reach the next server.
        if (mc.field_1724 == null) { QUEUE.clear(); wait = 0; return; }
        if (wait > 0) { wait--; return; }
        String cmd = QUEUE.poll();
        if (cmd == null) return;
        sendNow(cmd);
        // Minus one because the sending tick counts too: with 4, a command goes out every 4th
        // tick.
        wait = SPACING_TICKS - 1;
    }
}
