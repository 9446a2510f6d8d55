package com.rentelin.nametagmod;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;

/**
 * Wejscie linii czatu (ChatComponentMixin) do {@link ChatTracker}: "&lt;Nick&gt; tekst" albo
 * "[ranga] Nick: tekst" (separatory jak w ChatHistory). Autor musi byc graczem ze swiata lub tab
 * listy; wlasne linie moda (broadcast, alert nadzoru) sa pomijane.
 */
public final class ChatHook {
    private static final String[] SEPARATORS = { ":", "»", "›", "→", ">>", "▸" };
    private static final String[] OWN_PREFIXES = { "Extreme Plus", "\u26a0 [NADZÓR]" };

    private ChatHook() {}

    /**
     * Runs for every incoming chat line. Any exception drops that line, so a malformed message
     * never reaches the caller.
     */
    public static void onChat(class_2561 message) {
        try {
            // Formatting codes (§ plus one code character) are stripped first, so prefixes and
            // separators match plain text. For example, "§a<Steve> hi" becomes "<Steve> hi".
            String text = message.getString().replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
            // Lines the mod prints itself start with these prefixes and never become a chat
            // bubble.
            for (String own : OWN_PREFIXES) if (text.startsWith(own)) return;
            String prefix, content;
            int close = text.indexOf("> ");
            // close > 1 requires at least one character between "<" and "> ".
            if (text.startsWith("<") && close > 1) {            // czat vanilla: <Nick> tekst
                prefix = text.substring(1, close);
                content = text.substring(close + 2);
            } else {
                int sep = -1, len = 0;
                for (String s : SEPARATORS) {
                    int p = text.indexOf(s);
                    // p > 0 requires some text before the separator, and the earliest separator
                    // wins. In "Steve: a >> b" the ":" at index 5 is used.
                    if (p > 0 && (sep < 0 || p < sep)) { sep = p; len = s.length(); }
                }
                if (sep < 0) return;
                prefix = text.substring(0, sep).trim();
                content = text.substring(sep + len);
            }
            content = content.trim();
            // Only the last word of the prefix is the nick, so "[VIP] Steve" gives "Steve".
            String nick = lastWord(prefix);
            if (content.isEmpty() || nick.length() < 2) return;
            UUID uuid = resolve(nick);
            if (uuid == null) return;                           // nie gracz: komunikat serwera
            ChatTracker.put(uuid, class_2561.method_43470(content), class_2561.method_43470(prefix));
        } catch (Exception ignored) {}
    }

    /** Ostatni ciag znakow slowa (litery, cyfry, '_') - nick po tagach rangi. */
    private static String lastWord(String s) {
        int end = s.length();
        while (end > 0 && !isWordChar(s.charAt(end - 1))) end--;
        int start = end;
        while (start > 0 && isWordChar(s.charAt(start - 1))) start--;
        return s.substring(start, end);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private static UUID resolve(String nick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            // Players in the world are checked before the tab list. Names match
            // case-insensitively, and the first match wins.
            for (class_742 p : mc.field_1687.method_18456()) {
                if (p != null && nick.equalsIgnoreCase(p.method_7334().getName())) return p.method_5667();
            }
        }
        if (mc.method_1562() != null) {
            for (class_640 pi : mc.method_1562().method_2880()) {
                if (pi != null && pi.method_2966() != null && nick.equalsIgnoreCase(pi.method_2966().getName()))
                    return pi.method_2966().getId();
            }
        }
        return null;
    }
}
