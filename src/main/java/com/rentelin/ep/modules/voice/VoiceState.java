package com.rentelin.ep.modules.voice;

import com.rentelin.nametagmod.NametagModClient;

/** Runtime session state. */
public final class VoiceState {
    private VoiceState() {}

    /** How long a "speaking" flag stays lit after it was last set. */
    public static final long SPEAKING_TTL_MS = 250L;

    // Non-final so it can be updated at runtime; 0 means no admin cap.
    public static volatile int adminMaxRange = 0;

    public static volatile String minVoiceVersion = "";

    /** May the voice feature run with this client + the server requirement? */
    public static boolean isMyVersionOkForVoice() {
        return isVersionAtLeast(NametagModClient.MOD_VERSION, minVoiceVersion);
    }

    /**
     * Compares major.minor.patch numerically; an empty requirement always passes, and an empty own
     * version fails any non-empty requirement.
     */
    public static boolean isVersionAtLeast(String mine, String min) {
        if (min == null || min.isEmpty()) return true;
        if (mine == null || mine.isEmpty()) return false;
        int[] m = parseSemver(mine);
        int[] r = parseSemver(min);
        for (int i = 0; i < 3; i++) {
            // The first differing component decides, so "1.10.0" is newer than "1.9.5"; equal
            // versions count as at least.
            if (m[i] != r[i]) return m[i] > r[i];
        }
        return true;
    }

    /**
     * Non-digits are stripped per part, so "1.2.3-beta" parses as {1,2,3}; unparsable or missing
     * parts stay 0, and parts past the third are ignored.
     */
    private static int[] parseSemver(String v) {
        int[] out = {0,0,0};
        String[] parts = v.split("\\.");
        for (int i = 0; i < Math.min(3, parts.length); i++) {
            try { out[i] = Integer.parseInt(parts[i].replaceAll("[^0-9]", "")); }
            catch (Exception ignored) {}
        }
        return out;
    }

    /** Level of the local microphone. */
    public static volatile float   micLevel            = 0f;
    public static volatile boolean voiceAuthorized = false;
    public static volatile boolean defaultVoiceGlobal = true;
    public static volatile long    voiceOffNoticeUntil = 0L;     // toast cooldown for "voice off" notice
    public static volatile long    settingsOffNoticeUntil = 0L;  // toast cooldown for "feature disabled" notice
    public static volatile boolean canSpeak      = true;
    public static volatile boolean relayHealthy = false;     // is the voice-relay reachable
    public static volatile String  relayEndpoint = "relay.talkhub.example:25571";   // host:port of the voice relay
    public static volatile long    myMuteUntilEpoch = 0L;
    public static volatile String  myMuteBy          = "";
    public static volatile String  myMuteReason      = "";
    public static volatile long    lastSeenEventTs   = 0L;   // last event timestamp seen
    /**
     * Last time each sender was marked as speaking, keyed by uuid (lowercase).
     * We treat "speaking" as alive iff this was set in the last
     * {@link #SPEAKING_TTL_MS} ms.
     */
    private static final java.util.Map<String, Long> speakingByUuid = new java.util.concurrent.ConcurrentHashMap<>();
    /** Senders marked as transmitting while muted. Used by the
     *  Player Volume panel to show a mute badge; same SPEAKING_TTL_MS freshness window. */
    private static final java.util.Map<String, Long> mutedSpeakingByUuid = new java.util.concurrent.ConcurrentHashMap<>();
    /** Globally muted players (lowercased UUIDs). */
    private static volatile java.util.Set<String> globalMute = java.util.Set.of();

    /** Players with voice active (lowercased UUIDs). */
    private static volatile java.util.Set<String> activeVoiceUuids = java.util.Set.of();

    /** True iff this player is in the active-voice set. */
    public static boolean hasVoiceActive(String uuid) {
        // Keys are stored lowercased, so lookups are case-insensitive.
        return uuid != null && activeVoiceUuids.contains(uuid.toLowerCase(java.util.Locale.ROOT));
    }

    /** Replace the active-voice set. */
    public static void setActiveVoiceUuids(java.util.Set<String> uuids) {
        // The set is swapped for a new immutable copy rather than edited, so readers on other
        // threads always see a complete set.
        if (uuids == null) { activeVoiceUuids = java.util.Set.of(); return; }
        java.util.HashSet<String> low = new java.util.HashSet<>();
        for (String u : uuids) if (u != null) low.add(u.toLowerCase(java.util.Locale.ROOT));
        activeVoiceUuids = java.util.Set.copyOf(low);
    }

    /** Returns true iff this player was marked speaking in the last SPEAKING_TTL_MS. */
    public static boolean isSpeaking(String uuid) {
        if (uuid == null) return false;
        Long ts = speakingByUuid.get(uuid.toLowerCase(java.util.Locale.ROOT));
        // A mark stays live for SPEAKING_TTL_MS; marked at t=1000, it reads true up to t=1249 and
        // false from t=1250.
        return ts != null && (System.currentTimeMillis() - ts) < SPEAKING_TTL_MS;
    }

    /** Mark a sender as "just spoke". */
    public static void markSpeaking(String uuid) {
        if (uuid == null) return;
        speakingByUuid.put(uuid.toLowerCase(java.util.Locale.ROOT), System.currentTimeMillis());
    }

    // --- Per-speaker live level for the Player Volume panel --------------------
    // 0..1 level of each sender, with the time it was last set.
    private static final java.util.Map<String, Float>  speakerLevel   = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<String, Long>   speakerLevelTs = new java.util.concurrent.ConcurrentHashMap<>();

    public static void setSpeakerLevel(String uuid, float v) {
        if (uuid == null) return;
        String k = uuid.toLowerCase(java.util.Locale.ROOT);
        // Out-of-range input is clamped, so 1.4 is stored as 1 and -0.2 as 0.
        speakerLevel.put(k, v < 0f ? 0f : (v > 1f ? 1f : v));   // clamp 0..1
        speakerLevelTs.put(k, System.currentTimeMillis());
    }

    /** Live level of a sender; 0 when it wasn't set in SPEAKING_TTL_MS. */
    public static float speakerLevel(String uuid) {
        if (uuid == null) return 0f;
        String k = uuid.toLowerCase(java.util.Locale.ROOT);
        Long ts = speakerLevelTs.get(k);
        // Stale levels read as 0, so a sender who stops transmitting drops off the level bar
        // within SPEAKING_TTL_MS without an explicit reset.
        if (ts == null || System.currentTimeMillis() - ts >= SPEAKING_TTL_MS) return 0f;
        Float v = speakerLevel.get(k);
        return v == null ? 0f : v;
    }

    /** Drop a sender's speaking flag. */
    public static void unmarkSpeaking(String uuid) {
        if (uuid == null) return;
        speakingByUuid.remove(uuid.toLowerCase(java.util.Locale.ROOT));
    }

    /** Snapshot of UUIDs that are still speaking right now (read-only). */
    public static java.util.Set<String> speakingView() {
        // Expired entries are skipped here but never removed from the map.
        long now = System.currentTimeMillis();
        java.util.Set<String> live = new java.util.HashSet<>();
        for (java.util.Map.Entry<String, Long> e : speakingByUuid.entrySet()) {
            if (now - e.getValue() < SPEAKING_TTL_MS) live.add(e.getKey());
        }
        return java.util.Collections.unmodifiableSet(live);
    }

    /** Mark a sender as currently transmitting while muted (we receive no audio from them). */
    public static void markMutedSpeaking(String uuid) {
        if (uuid != null) mutedSpeakingByUuid.put(uuid.toLowerCase(java.util.Locale.ROOT), System.currentTimeMillis());
    }

    /** True iff this sender was marked as muted-speaking in the last SPEAKING_TTL_MS. */
    public static boolean isMutedSpeaking(String uuid) {
        if (uuid == null) return false;
        Long ts = mutedSpeakingByUuid.get(uuid.toLowerCase(java.util.Locale.ROOT));
        return ts != null && (System.currentTimeMillis() - ts) < SPEAKING_TTL_MS;
    }

    /** True iff this player is globally muted. Case-insensitive. */
    public static boolean isGloballyMuted(String uuid) {
        return uuid != null && globalMute.contains(uuid.toLowerCase(java.util.Locale.ROOT));
    }

    /** Replace the global-mute set. */
    public static void setGlobalMute(java.util.Set<String> uuids) {
        // The set is swapped for a new immutable copy, so a concurrent reader sees the old or the
        // new set, never an empty or partial one.
        if (uuids == null) { globalMute = java.util.Set.of(); return; }
        java.util.HashSet<String> low = new java.util.HashSet<>();
        for (String u : uuids) if (u != null) low.add(u.toLowerCase(java.util.Locale.ROOT));
        globalMute = java.util.Set.copyOf(low);
    }
}
