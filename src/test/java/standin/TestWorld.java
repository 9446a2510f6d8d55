package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import net.minecraft.class_310;
import net.minecraft.class_640;

import static org.junit.jupiter.api.Assertions.fail;

/** This JVM's stand-in game against a backend stand-in on an ephemeral port, serving the given players file. */
public final class TestWorld {
    public final Path dir;
    public final Backend backend;
    public final Game game;
    public final class_310 mc;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HttpClient http = HttpClient.newHttpClient();

    public TestWorld(Path dir, String players) throws Exception {
        this.dir = dir;
        players(players);
        // Port 0 lets the system pick a free port, so every use goes through url().
        backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        // This is set before the boot so the mod starts against this backend. other() passes it on
        // to child games.
        System.setProperty("extremeplus.backend", backend.url());
        game = Game.boot(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        mc = game.client();
    }

    /** Rewrites the players file (the backend reads it again on its next request). */
    public void players(String json) throws Exception {
        Files.writeString(dir.resolve("players.json"), json);
    }

    public static UUID uuid(String nick) {
        // This is the name-based UUID of "OfflinePlayer:" plus the nick, as Minecraft derives
        // offline-mode UUIDs.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
    }

    /** Samples of a game's speakers (OpenAL Soft's wave writer, past its header) above a whisper so far. */
    public static int loudSamples(Path wav) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
            int n = 0;
            // Samples are 16-bit little-endian from byte 80, and one counts when louder than 1000
            // of 32767. An odd last byte is skipped.
            for (int i = 80; i + 1 < b.limit(); i += 2) if (Math.abs(b.getShort(i)) > 1000) n++;
            return n;
        } catch (Exception e) {
            // A missing or unreadable file counts as silence.
            return 0;
        }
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

    /** Runs the lines, then ticks until the console prints the text; returns the console printed since the last run/await. */
    public String awaitOut(String text, String... lines) throws InterruptedException {
        for (String l : lines) game.run(l);
        StringBuilder seen = new StringBuilder();
        // Each round's output is appended, so text split across two rounds is still found and
        // nothing taken drops out of the result.
        tickUntil(() -> seen.append(take()).indexOf(text) >= 0, () -> "never printed: " + text + "\n" + seen);
        return seen.toString();
    }

    private void tickUntil(BooleanSupplier ok, Supplier<String> why) throws InterruptedException {
        for (int i = 0; !ok.getAsBoolean(); i++) {         // once a round: the condition may take the console
            // 300 rounds of 50 ms make the 15 s limit. The condition is checked before each tick.
            if (i == 300) fail(why.get());
            Thread.sleep(50);
            game.run("tick");
        }
    }

    /** A request of another client straight to the backend (path with query); returns the body. */
    public String get(String pathAndQuery) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(backend.url() + pathAndQuery)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A POST of another client straight to the backend (path with query); returns the status code. */
    public int post(String pathAndQuery, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(backend.url() + pathAndQuery)).POST(HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    /** Another client's poll: all the sections it gets. */
    public JsonObject poll(String nick) throws Exception {
        return JsonParser.parseString(get("/poll.php?uuid=" + uuid(nick) + "&nick=" + nick)).getAsJsonObject();
    }

    /** Another client's upload of its own data for a section; returns the status code. */
    public int sync(String nick, String key, String json) throws Exception {
        return post("/sync.php?key=" + key + "&uuid=" + uuid(nick) + "&nick=" + nick, json);
    }

    /** The tab-list entry of a player by profile name. */
    public class_640 info(String nick) {
        // The match on the profile name is exact and case-sensitive. No entry throws
        // NoSuchElementException.
        return mc.field_1724.field_3944.method_2880().stream()
                .filter(i -> i.method_2966().getName().equals(nick)).findFirst().orElseThrow();
    }

    /** A mouse button pressed and released at a point of the current screen (scaled units). */
    public void clickAt(double x, double y, int button) {
        double scale = (double) mc.method_22683().method_4480() / mc.method_22683().method_4486();
        long h = mc.method_22683().method_4490();
        mc.field_1729.method_1600(h, x * scale, y * scale);
        // Action 1 then 0 are a GLFW press and release at the same point.
        mc.field_1729.method_1601(h, button, 1, 0);
        mc.field_1729.method_1601(h, button, 0, 0);
    }

    /** Another stand-in game in its own JVM against this backend, with this JVM's extremeplus.* settings; it prints to out. */
    public Process other(Path runDir, StringBuffer out) throws IOException {
        // The child uses the same java and class path as this JVM, so it runs the same build.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith("extremeplus.")) cmd.add("-D" + k + "=" + System.getProperty(k));
        }
        cmd.addAll(List.of("standin.Game", runDir.toString()));
        // Errors merge into the output, which a daemon thread drains so the child never blocks on
        // a full pipe. Being a daemon, it does not keep this JVM alive.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = p.inputReader(StandardCharsets.UTF_8)) {
                // out is a StringBuffer because this thread appends while the test thread reads
                // it.
                r.lines().forEach(l -> out.append(l).append('\n'));
            } catch (Exception ignored) { }
        });
        reader.setDaemon(true);
        reader.start();
        return p;
    }

    /** Console lines to another game. */
    public static void send(Process other, String... lines) throws IOException {
        for (String l : lines) other.getOutputStream().write((l + "\n").getBytes(StandardCharsets.UTF_8));
        // Without the flush the lines may stay buffered and never reach the game.
        other.getOutputStream().flush();
    }

    private String take() {
        // Locking on out makes the read and the reset one step against prints from other threads,
        // so no line falls between them.
        synchronized (out) {
            String s = out.toString(StandardCharsets.UTF_8);
            out.reset();
            return s;
        }
    }
}
