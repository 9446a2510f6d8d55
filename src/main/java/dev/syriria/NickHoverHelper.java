package dev.syriria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5225;
import net.minecraft.class_5481;
import net.minecraft.class_640;

/**
 * Detection helper: given a line of visual text and an X position,
 * finds a player nick under that position and returns a clickable
 * style that runs {@code /tphi <nick>}.
 */
public class NickHoverHelper {

    /**
     * Checked in array order, but findChatAuthorRange keeps the lowest index across all of them,
     * so the order here never changes the result.
     */
    private static final String[] SEPARATORS = {":", "»", "›", "→", ">>", "▸"};

    /**
     * Given the visual text and an X position (in text coords), find
     * any nick overlap and return a style.
     * Returns null if no clickable nick is at the given position.
     */
    public static class_2583 findHoveredNickStyle(class_5481 content, double chatX) {
        class_310 mc = class_310.method_1551();

        // Build a plain-text snapshot of the visual content.
        StringBuilder sb = new StringBuilder();
        // Code points are appended one by one, so plain holds the visible text with styling
        // dropped; indices into it are char indices, not code point counts.
        content.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        String plain = sb.toString();
        if (plain.isEmpty()) return null;

        class_5225 splitter = mc.field_1772.method_27527();

        // Collect resolved nicks of the players on the connection's player list.
        Set<String> nicks = new HashSet<>();
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            for (class_640 info : mc.field_1724.field_3944.method_2880()) {
                String resolved = NameResolver.resolve(info);
                // Single-character names are skipped because they would match almost any short
                // word in chat.
                if (resolved != null && resolved.length() >= 2) {
                    nicks.add(resolved);
                }
            }
        }

        // Nicks and text are both lower-cased so matching ignores case, but the substring returned
        // later is taken from plain and keeps the case shown in chat.
        String lower = plain.toLowerCase();
        List<int[]> candidates = new ArrayList<>();

        // Substring scan for known nicks (word-boundary aware).
        for (String nick : nicks) {
            String low = nick.toLowerCase();
            int from = 0;
            while (true) {
                int idx = lower.indexOf(low, from);
                if (idx < 0) break;
                // A match at either end of the text counts as bounded by a space, so "Bob" matches
                // in "Bob: hi" but not in "Bobby" or "xBob".
                char before = idx == 0 ? ' ' : lower.charAt(idx - 1);
                int endIdx = idx + low.length();
                char after = endIdx >= lower.length() ? ' ' : lower.charAt(endIdx);
                if (!isWordChar(before) && !isWordChar(after)) {
                    candidates.add(new int[]{idx, endIdx});
                }
                // The scan restarts one char after the previous match start, so overlapping and
                // repeated occurrences all become candidates.
                from = idx + 1;
            }
        }

        // Chat-author fallback — catches nicks not in the player list.
        int[] authorRange = findChatAuthorRange(plain);
        if (authorRange != null) {
            candidates.add(authorRange);
        }

        // Hit-test each candidate's pixel range.
        for (int[] range : candidates) {
            // Pixel bounds come from measuring the prefix up to each end, so text before the nick
            // shifts it correctly; both edges count as a hit.
            float xStart = splitter.method_27482(plain.substring(0, range[0]));
            float xEnd = splitter.method_27482(plain.substring(0, range[1]));
            // Candidates are tried in set iteration order, so when ranges overlap the nick picked
            // is not defined by position.
            if (chatX >= xStart && chatX <= xEnd) {
                return buildNickStyle(plain.substring(range[0], range[1]));
            }
        }
        return null;
    }

    /**
     * Find the last word appearing before the FIRST separator
     * (`:`, `»`, `›`, etc) in the string. Returns the [start,end)
     * range of the nick portion, or null if no candidate exists.
     *
     * This catches chat-author prefixes that aren't in the nick list.
     * Only the word itself is made clickable, not the whole prefix.
     */
    private static int[] findChatAuthorRange(String plain) {
        // Holds the earliest index of any separator; -1 means none found yet.
        int sepPos = -1;
        for (String sep : SEPARATORS) {
            int p = plain.indexOf(sep);
            if (p >= 0 && (sepPos == -1 || p < sepPos)) sepPos = p;
        }
        if (sepPos < 0) return null;

        // Walk backward from sepPos skipping non-word chars (like
        // trailing spaces or `]`), then collect word chars going
        // backward.
        String prefix = plain.substring(0, sepPos);
        int end = prefix.length();
        // back over non-word chars (e.g. " ", "]", brackets)
        while (end > 0 && !isWordChar(prefix.charAt(end - 1))) end--;
        // collect word chars
        int start = end;
        while (start > 0 && isWordChar(prefix.charAt(start - 1))) start--;
        // Names shorter than two word chars are rejected, matching the length limit used for
        // player-list nicks.
        if (end - start < 2) return null;
        // Sanity: the part before this nick should look like a
        // chat-author prefix — start of line, or ending with `]` or `)`.
        String beforeNick = prefix.substring(0, start).trim();
        // For "[VIP] Steve: hi" the text before the nick is "[VIP]", which ends with "]" and is
        // accepted; "hello Steve: hi" leaves "hello" and is rejected.
        boolean looksLikeAuthor = beforeNick.isEmpty()
            || beforeNick.endsWith("]")
            || beforeNick.endsWith(")");
        if (!looksLikeAuthor) return null;

        return new int[]{start, end};
    }

    /**
     * The nick goes straight into the command and hover text, so whatever text was matched is what
     * the click runs.
     */
    private static class_2583 buildNickStyle(String nick) {
        return class_2583.field_24360
            .method_10977(class_124.field_1075)
            .method_30938(true)
            .method_10958(new class_2558.class_10609("/tphi " + nick))
            .method_10949(new class_2568.class_10613(
                class_2561.method_43470("Klik = otworz info o " + nick)
                    .method_27692(class_124.field_1080)));
    }

    private static boolean isWordChar(char c) {
        // Underscore counts as part of a word because player names may contain it.
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
