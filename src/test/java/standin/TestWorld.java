package standin;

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
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.fail;

/** This JVM's stand-in game against a backend stand-in on an ephemeral port, serving the given players file. */
public final class TestWorld {
    public final Path dir;
    public final Backend backend;
    public final Game game;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HttpClient http = HttpClient.newHttpClient();

    public TestWorld(Path dir, String players) throws Exception {
        this.dir = dir;
        players(players);
        backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        System.setProperty("extremeplus.backend", backend.url());
        game = Game.boot(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Rewrites the players file (the backend reads it again on its next request). */
    public void players(String json) throws Exception {
        Files.writeString(dir.resolve("players.json"), json);
    }

    public static UUID uuid(String nick) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the console lines; returns what the console printed since the last run/await. */
    public String run(String... lines) {
        for (String l : lines) game.run(l);
        return take();
    }

    /** Ticks (50 ms apart, at most 15 s) until the condition holds; the console is kept for the next run. */
    public void await(String what, BooleanSupplier ok) throws InterruptedException {
        tickUntil(ok, () -> "never: " + what + "\n" + out.toString(StandardCharsets.UTF_8));
    }

    /** Ticks until the console prints the text; returns the console printed meanwhile. */
    public String awaitOut(String text) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        tickUntil(() -> seen.append(take()).indexOf(text) >= 0, () -> "never printed: " + text + "\n" + seen);
        return seen.toString();
    }

    private void tickUntil(BooleanSupplier ok, Supplier<String> why) throws InterruptedException {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            game.run("tick");
        }
        if (!ok.getAsBoolean()) fail(why.get());
    }

    /** A request of another client straight to the backend (path with query); returns the body. */
    public String get(String pathAndQuery) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(backend.url() + pathAndQuery)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    private String take() {
        synchronized (out) {
            String s = out.toString(StandardCharsets.UTF_8);
            out.reset();
            return s;
        }
    }
}
