package com.rentelin.ep.modules.tv;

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
import net.minecraft.class_304;
import net.minecraft.class_3675;
import standin.Backend;
import standin.Game;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * This JVM's stand-in game against a backend stand-in, joined as a nick that accepted consent, for the TV, capes and
 * block switch tests; the other game is another client's HTTP calls (its sync and its poll).
 */
public final class AreaGame {
    public final Backend backend;
    public final Game game;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HttpClient http = HttpClient.newHttpClient();

    /** players: the players file's JSON. */
    public AreaGame(Path dir, String players, String nick) throws Exception {
        Files.writeString(dir.resolve("players.json"), players);
        backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        System.setProperty("extremeplus.backend", backend.url());
        game = Game.boot(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        run("join mc.example " + nick, "key O", "click Akceptuje");
        await(Permissions::isActive, "permissions");
        take();
    }

    public static UUID uuid(String nick) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
    }

    public void run(String... lines) {
        for (String l : lines) game.run(l);
    }

    /** The console since the last call, cleared. */
    public String take() {
        String s = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return s;
    }

    /** Ticks the game until the condition holds (polls and uploads land on later ticks). */
    public void await(BooleanSupplier ok, String what) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            run("tick");
        }
        if (!ok.getAsBoolean()) fail("never: " + what + "\n" + out.toString(StandardCharsets.UTF_8));
    }

    /** Minecraft lets go of every key when a screen opens; the stand-in leaves the use key down, so let go here. */
    public void releaseUse() {
        class_304.method_1416(class_3675.class_307.field_1672.method_1447(1), false);
    }

    /** Another client's poll: the section it gets under this key. */
    public JsonObject pollAs(String nick, String key) throws Exception {
        String body = http.send(HttpRequest.newBuilder(URI.create(backend.url() + "/poll.php?uuid=" + uuid(nick) + "&nick=" + nick))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject(key);
    }

    /** Another client's upload of its own data for a section. */
    public void syncAs(String nick, String key, String json) throws Exception {
        http.send(HttpRequest.newBuilder(URI.create(backend.url() + "/sync.php?key=" + key + "&uuid=" + uuid(nick) + "&nick=" + nick))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
