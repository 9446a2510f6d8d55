package dev.syriria;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;
import net.minecraft.class_640;
import standin.Backend;
import standin.Game;

import static org.junit.jupiter.api.Assertions.fail;

/** This JVM's stand-in game against a backend stand-in, joined as one player. */
public final class EapGame {
    public final Path dir;
    public final Game game;
    public final class_310 mc;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public EapGame(Path dir, String players, String nick, boolean consent) throws Exception {
        this.dir = dir;
        players(players);
        Backend backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        System.setProperty("extremeplus.backend", backend.url());
        game = Game.boot(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        mc = game.client();
        run("join mc.example " + nick);
        if (consent) run("key O", "click Akceptuje", "esc");
    }

    public void players(String json) throws Exception {
        Files.writeString(dir.resolve("players.json"), json);
    }

    /** Runs the lines; returns the console since the last call (including what direct calls printed). */
    public String run(String... lines) {
        for (String l : lines) game.run(l);
        String s = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return s;
    }

    /** Ticks the game until the condition holds (backend answers land on later ticks). */
    public void await(BooleanSupplier ok, String what) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            game.run("tick");
        }
        if (!ok.getAsBoolean()) fail("never: " + what + "\n" + out.toString(StandardCharsets.UTF_8));
    }

    /** The tab-list entry of a player by profile name. */
    public class_640 info(String nick) {
        return mc.field_1724.field_3944.method_2880().stream()
                .filter(i -> i.method_2966().getName().equals(nick)).findFirst().orElseThrow();
    }

    /** A mouse button pressed and released at a point of the current screen (scaled units). */
    public void clickAt(double x, double y, int button) {
        double scale = (double) mc.method_22683().method_4480() / mc.method_22683().method_4486();
        long h = mc.method_22683().method_4490();
        mc.field_1729.method_1600(h, x * scale, y * scale);
        mc.field_1729.method_1601(h, button, 1, 0);
        mc.field_1729.method_1601(h, button, 0, 0);
    }

    /** Runs a mixin's handler as the mixin runtime does: on an instance standing for the target, with its arguments. */
    public static Object handler(Object mixin, String name, Object... args) throws Exception {
        for (Class<?> c = mixin.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name)) continue;
                m.setAccessible(true);
                return m.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
