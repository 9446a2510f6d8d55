package com.rentelin.ep.modules.jdwg;

import java.util.List;

/** Kolejka komend serwera (WorldEdit, tp) wysylanych z odstepem kilku tickow. */
public final class JdwgCommandQueue {
    private JdwgCommandQueue() {}

    public static void enqueue(List<String> cmds) {
    }

    public static void sendNow(String cmd) {
    }
}
