package com.rentelin.nametagmod;

import com.google.gson.JsonObject;

import java.net.http.HttpClient;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HexFormat;

import net.minecraft.class_310;
import net.minecraft.class_320;

/**
 * Dowod konta Mojang: joinServer w serwisie sesji Mojang z losowym serverId, ktory backend
 * sprawdza (hasJoined). Udany join = konto premium. Wolane z watkow w tle (blokuje na HTTP).
 */
public final class MojangAuth {
    private static final String JOIN_URL = "https://sessionserver.mojang.com/session/minecraft/join";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HttpClient HTTP = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /** null = jeszcze nie sprawdzone. */
    private static volatile Boolean premium = null;

    private MojangAuth() {}

    public static boolean isPremium() {
        // The first call makes a blocking join. If it threw, premium stays null and the next call
        // tries again.
        if (premium == null) currentProof();
        return Boolean.TRUE.equals(premium);
    }

    /** Swiezy dowod joinServer (serverId) albo null, gdy Mojang odmowil lub jest nieosiagalny. */
    public static String currentProof() {
        try {
            class_320 session = class_310.method_1551().method_1548();
            byte[] b = new byte[20];
            RANDOM.nextBytes(b);
            // 20 random bytes give 40 hex characters. They are new on every call, so each proof
            // has its own serverId.
            String serverId = HexFormat.of().formatHex(b);
            JsonObject body = new JsonObject();
            body.addProperty("accessToken", session.method_1674());
            // The profile UUID is sent without dashes, as 32 hex characters.
            body.addProperty("selectedProfile", session.method_44717().toString().replace("-", ""));
            body.addProperty("serverId", serverId);
            // Goes through EpHttp.url, so the backend property redirects this request too.
            int code = EpHttp.postJson(HTTP, EpHttp.url(JOIN_URL), body.toString(), 10).statusCode();
            // Any 2xx counts as success, and every other code sets premium to false.
            premium = code / 100 == 2;
            return premium ? serverId : null;
        } catch (Exception e) {
            AuditLog.log("MojangAuth join failed: " + e);
            return null;
        }
    }
}
