package dev.syriria;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

/**
 * Per-player rolling message history (cap last 30 messages).
 * Indexed by UUID AND lowercased name (chat signed messages provide the game profile;
 * unsigned system messages do not — fallback indexes by username).
 */
public class ChatHistory {
    private static final int MAX_PER_PLAYER = 30;
    /**
     * Plain HashMaps with no locking, so access should stay on a single thread, such as the client
     * thread.
     */
    private static final Map<UUID, Deque<class_2561>> BY_UUID = new HashMap<>();
    private static final Map<String, Deque<class_2561>> BY_NAME = new HashMap<>();

    public static void add(UUID uuid, String name, class_2561 msg) {
        if (uuid != null) {
            Deque<class_2561> q = BY_UUID.computeIfAbsent(uuid, k -> new ArrayDeque<>());
            // Each queue keeps only the newest 30 messages, with the oldest dropped first.
            q.addLast(msg);
            while (q.size() > MAX_PER_PLAYER) q.removeFirst();
        }
        // One message may be stored under both the UUID and the name, so these indexes overlap
        // rather than partition the history.
        if (name != null && !name.isEmpty()) {
            Deque<class_2561> q = BY_NAME.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new ArrayDeque<>());
            q.addLast(msg);
            while (q.size() > MAX_PER_PLAYER) q.removeFirst();
        }
    }

    public static Deque<class_2561> get(UUID uuid) {
        // On a miss a fresh empty deque is returned that is not stored in the map, so adding to it
        // has no effect.
        return BY_UUID.getOrDefault(uuid, new ArrayDeque<>());
    }

    public static Deque<class_2561> getByName(String name) {
        if (name == null) return new ArrayDeque<>();
        return BY_NAME.getOrDefault(name.toLowerCase(Locale.ROOT), new ArrayDeque<>());
    }

    /** Player chat with a sender profile; falls back to parsing the text without one. */
    public static void onPlayerChat(class_2561 message, GameProfile sender) {
        if (sender != null) {
            add(sender.getId(), sender.getName(), message);
        } else {
            tryAttachByContent(message);
        }
    }

    /** System message; attempt to extract the sender name from the text. */
    public static void onSystemMessage(class_2561 message) {
        tryAttachByContent(message);
    }

    // Separator patterns commonly used by chat plugins between the author and the message.
    private static final String[] SEPARATORS = { ":", "»", "›", "→", ">>", "▸" };

    private static void tryAttachByContent(class_2561 message) {
        // Strips legacy section-sign colour and format codes before any parsing.
        String text = message.getString().replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
        if (text.isEmpty()) return;

        // Skip our own syriria messages so we don't self-record
        if (text.startsWith("[syriria]")) return;

        // Find the EARLIEST separator in the line — that's where the player name would end.
        int sepPos = -1;
        int sepLen = 0;
        for (String sep : SEPARATORS) {
            // Only the first occurrence of each separator is considered; the earliest across all
            // of them wins, so "A: b » c" splits at ":".
            int p = text.indexOf(sep);
            if (p >= 0 && (sepPos == -1 || p < sepPos)) {
                sepPos = p;
                sepLen = sep.length();
            }
        }
        if (sepPos < 0) return;

        String prefix = text.substring(0, sepPos);
        String content = text.substring(sepPos + sepLen).trim();
        if (content.isEmpty()) return;

        // Take the LAST run of word chars (letters, digits, '_') before the
        // separator, at least 2 long: "Nick: msg" gives "Nick".
        int end = prefix.length();
        while (end > 0 && !isWordChar(prefix.charAt(end - 1))) end--;
        int start = end;
        while (start > 0 && isWordChar(prefix.charAt(start - 1))) start--;
        // A prefix with no letter, digit or underscore yields no nick and the message is dropped.
        if (start == end) return;
        String nick = prefix.substring(start, end);
        if (nick.length() < 2) return;

        // VERY simple heuristic: the text before the nick is EITHER:
        //  - empty, OR
        //  - ends with a close bracket like ']' or ')' (chat tags like "[Chat] Nick: ...")
        // We trust that as enough evidence the player wrote the message.
        String beforeNick = prefix.substring(0, start).trim();
        // Text such as "Server x Nick:" is only accepted if the nick matches a tab-list player.
        boolean looksLikeAuthor = beforeNick.isEmpty() || beforeNick.endsWith("]") || beforeNick.endsWith(")");
        if (!looksLikeAuthor) {
            // Last-resort: does this exact nick appear in the tab list?
            if (!matchesTabPlayer(nick)) return;
        }

        class_310 mc = class_310.method_1551();
        UUID uuid = null;
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            for (class_640 info : mc.field_1724.field_3944.method_2880()) {
                String resolved = NameResolver.resolve(info);
                // The case-insensitive match picks the first tab entry whose resolved name fits.
                if (resolved != null && resolved.equalsIgnoreCase(nick)) {
                    uuid = info.method_2966().getId();
                    break;
                }
            }
        }
        // Cache by name (UUID may be null if player isn't in tab list — that's OK,
        // ChatHistory.getByName will then find it).
        add(uuid, nick, class_2561.method_43470(content));
    }

    private static boolean matchesTabPlayer(String nick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return false;
        for (class_640 info : mc.field_1724.field_3944.method_2880()) {
            String resolved = NameResolver.resolve(info);
            if (resolved != null && resolved.equalsIgnoreCase(nick)) return true;
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
