package com.rentelin.nametagmod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;

/**
 * Ostatnia wiadomosc z czatu kazdego gracza (dymek nad glowa, wygasa po {@value #MESSAGE_MS} ms)
 * i jego nick tak, jak wygladal na czacie (zostaje do konca sesji). Czytane z watku renderu.
 */
public final class ChatTracker {
    static final long MESSAGE_MS = 10_000L;

    private record Line(class_2561 text, long at) {}

    private static final Map<UUID, Line> MESSAGES = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2561> NICKS = new ConcurrentHashMap<>();

    private ChatTracker() {}

    /**
     * Both maps are written on every line. The nick stays after the message has expired.
     */
    static void put(UUID uuid, class_2561 message, class_2561 nick) {
        MESSAGES.put(uuid, new Line(message, System.currentTimeMillis()));
        NICKS.put(uuid, nick);
    }

    /** Biezaca wiadomosc gracza albo null, gdy nie pisal lub dymek wygasl. */
    public static class_2561 get(UUID uuid) {
        Line l = uuid == null ? null : MESSAGES.get(uuid);
        if (l == null) return null;
        // Expiry is checked on read. remove(uuid, l) deletes only this exact line, so a newer line
        // stored meanwhile survives.
        if (System.currentTimeMillis() - l.at() >= MESSAGE_MS) {
            MESSAGES.remove(uuid, l);
            return null;
        }
        return l.text();
    }

    public static class_2561 getNick(UUID uuid) {
        return uuid == null ? null : NICKS.get(uuid);
    }

    public static boolean has(UUID uuid) {
        return get(uuid) != null;
    }
}
