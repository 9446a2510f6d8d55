/*
 * Opens screens one tick later and intercepts typed EAP commands. queueOpen and tryHandle both put
 * a screen into a single pending slot. An END_CLIENT_TICK listener, registered lazily once, takes
 * that slot and opens the screen. tryHandle reads raw input such as "/i Steve" and returns true
 * when it has consumed the input. For /eap and /eaplus it queues SettingsScreen, and for info
 * commands it finds a player-list entry the same way SyriRiaClient does.
 */
package dev.syriria;

import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_640;

/**
 * Lokalna obsluga komend EAP (/eap, /eaplus, /i NICK). Ekrany sa otwierane
 * przez kolejke moda (queueOpen + END_CLIENT_TICK).
 */
public class SyriRiaCommands {

    /**
     * This is a single slot, so a later request made before the tick replaces an earlier one, and
     * only the latest screen opens.
     */
    private static final AtomicReference<class_437> PENDING_OPEN = new AtomicReference<>();
    /**
     * Only read and written inside the synchronized ensureTicker.
     */
    private static boolean tickerRegistered = false;

    public static void queueOpen(class_437 screen) {
        // The listener is registered before the slot is filled, so the queued screen is picked up
        // on the next tick end.
        ensureTicker();
        PENDING_OPEN.set(screen);
    }

    /** Dodaje wpisana komende do historii czatu. */
    private static void addToRecent(class_310 mc, String input) {
        // Any Throwable from the chat history call is swallowed, so command handling goes on even
        // if this fails.
        try {
            if (mc.field_1705 != null) mc.field_1705.method_1743().method_1803(input);
        } catch (Throwable ignored) {}
    }

    private static synchronized void ensureTicker() {
        if (tickerRegistered) return;
        // The flag is set before registering, so repeated calls never add a second listener.
        tickerRegistered = true;
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // getAndSet(null) empties the slot, so each queued screen is opened at most once.
            class_437 pending = PENDING_OPEN.getAndSet(null);
            if (pending != null) mc.method_1507(pending);
        });
    }

    /**
     * Obsluguje komendy EAP i /i NICK. Zwraca true gdy input zostal w calosci
     * przetworzony lokalnie, false gdy ma isc dalej.
     */
    public static boolean tryHandle(String input) {
        // When access is off, nothing is intercepted and the input goes on unchanged.
        if (!Eap.enabled()) return false;
        String s = input.trim();
        if (!s.startsWith("/")) return false; // zwykla wiadomosc czatu - nie obslugujemy
        s = s.substring(1);
        // The input splits at the first run of whitespace into at most two parts. "/I  Steve"
        // becomes cmd "i" and nick "Steve".
        String[] parts = s.split("\\s+", 2);
        String cmd = parts[0].toLowerCase();
        class_310 mc = class_310.method_1551();

        if (cmd.equals("eap") || cmd.equals("eaplus")) {
            addToRecent(mc, input);
            queueOpen(new SettingsScreen());
            return true;
        }
        if (cmd.equals("i") || cmd.equals("tphi") || cmd.equals("playerinfo")) {
            addToRecent(mc, input);
            String nick = parts.length > 1 ? parts[1].trim() : "";
            // A bare "/i" prints usage in yellow and still counts as handled.
            if (nick.isEmpty()) {
                if (mc.field_1705 != null)
                    mc.field_1705.method_1743().method_1812(class_2561
                            .method_43470("[Extreme Plus] uzycie: /i NICK").method_27692(class_124.field_1054));
                return true;
            }
            if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
                class_640 match = null;
                // 1) dopasowanie po nicku ustalonym przez NameResolver
                for (class_640 info : mc.field_1724.field_3944.method_2880()) {
                    String resolved = NameResolver.resolve(info);
                    if (resolved != null && resolved.equalsIgnoreCase(nick)) { match = info; break; }
                }
                // 2) dopasowanie po prawdziwym nicku z profilu
                if (match == null) {
                    for (class_640 info : mc.field_1724.field_3944.method_2880()) {
                        if (info.method_2966().getName().equalsIgnoreCase(nick)) { match = info; break; }
                    }
                }
                // The slot is written directly here, so the listener has to be ensured explicitly,
                // as queueOpen would do.
                ensureTicker();
                if (match == null) {
                    PENDING_OPEN.set(new PlayerInfoScreen(nick));
                    return true;
                }
                PENDING_OPEN.set(new PlayerInfoScreen(match));
                return true;
            }
            // With no player or connection, the command is consumed and nothing opens.
            return true;
        }
        // Any other slash command is left for normal handling.
        return false;
    }
}
