/*
 * Keeps the 100 most recent chat messages, oldest first. Both methods lock the class, and reads
 * return a copy, so callers can iterate while new messages arrive.
 */
package com.rentelin.ep.modules.spectator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/** Bufor ostatnich wiadomosci czatu (najstarsza pierwsza) dla panelu monitora kamer. */
public final class ChatOverlay {
    private static final int MAX_MESSAGES = 100;
    private static final List<class_2561> MESSAGES = new ArrayList<>();

    private ChatOverlay() {}

    public static synchronized void addMessage(class_2561 message) {
        MESSAGES.add(message);
        while (MESSAGES.size() > MAX_MESSAGES) MESSAGES.remove(0);
    }

    public static synchronized List<class_2561> getMessages() {
        return new ArrayList<>(MESSAGES);
    }
}
