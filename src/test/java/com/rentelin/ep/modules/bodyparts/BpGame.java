package com.rentelin.ep.modules.bodyparts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentelin.nametagmod.Permissions;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import standin.Backend;
import standin.Game;

import static org.junit.jupiter.api.Assertions.fail;

/** This JVM's stand-in game against a backend stand-in, as Admin with the body parts switch on; other clients talk HTTP. */
final class BpGame {
    final Backend backend;
    final Game game;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HttpClient http = HttpClient.newHttpClient();

    BpGame(Path dir) throws Exception {
        Files.writeString(dir.resolve("players.json"), "{\"players\":{\"Admin\":{\"admin\":true,\"listed\":true,\"maxRange\":32},"
                + "\"Bob\":{\"listed\":true,\"maxRange\":32},\"Drugi\":{\"admin\":true}}}");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/extremeplus_modules.json"), "{\"enabled\":[\"bodyparts\",\"jdwg\"]}");
        backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        System.setProperty("extremeplus.backend", backend.url());
        game = Game.boot(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        run("join mc.example Admin", "key O", "click Akceptuje");
        await(Permissions::adminAllowed, "admin permissions");
        out.reset();
    }

    static UUID uuid(String nick) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
    }

    void run(String... lines) {
        for (String l : lines) game.run(l);
    }

    /** The console since the last call, cleared. */
    String take() {
        String s = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return s;
    }

    /** Ticks the game until the condition holds (async polls and uploads land on later ticks). */
    void await(BooleanSupplier ok, String what) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            run("tick");
        }
        if (!ok.getAsBoolean()) fail("never: " + what + "\n" + out.toString(StandardCharsets.UTF_8));
    }

    /** Another client's poll: the section it gets under this key. */
    JsonObject pollAs(String nick, String key) throws Exception {
        String body = http.send(HttpRequest.newBuilder(URI.create(backend.url() + "/poll.php?uuid=" + uuid(nick) + "&nick=" + nick))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject(key);
    }

    /** Another client's upload of its own data for a section. */
    void syncAs(String nick, String key, String json) throws Exception {
        http.send(HttpRequest.newBuilder(URI.create(backend.url() + "/sync.php?key=" + key + "&uuid=" + uuid(nick) + "&nick=" + nick))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
