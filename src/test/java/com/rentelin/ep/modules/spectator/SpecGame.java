package com.rentelin.ep.modules.spectator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;
import standin.Backend;
import standin.Game;

import static org.junit.jupiter.api.Assertions.fail;

/** This JVM's stand-in game against a backend stand-in, joined as one player who accepted consent. */
final class SpecGame {
    final Path dir;
    final Backend backend;
    final Game game;
    final class_310 mc;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    SpecGame(Path dir, String players, String nick) throws Exception {
        this(dir, players, nick, true);
    }

    SpecGame(Path dir, String players, String nick, boolean consent) throws Exception {
        this.dir = dir;
        Files.writeString(dir.resolve("players.json"), players);
        backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        System.setProperty("extremeplus.backend", backend.url());
        game = Game.boot(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        mc = game.client();
        run("join localhost " + nick);
        if (consent) run("key O", "click Akceptuje", "esc");
    }

    void players(String json) throws Exception {
        Files.writeString(dir.resolve("players.json"), json);
    }

    String run(String... lines) {
        out.reset();
        for (String l : lines) game.run(l);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Ticks (while the poller answers) until the condition holds. */
    void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            game.run("tick");
        }
        if (!cond.getAsBoolean()) fail("condition never held\n" + out.toString(StandardCharsets.UTF_8));
    }

    class_746 me() {
        return mc.field_1724;
    }

    /** Action-bar and chat lines the player got, newest last; clears them. */
    String messages() {
        StringBuilder sb = new StringBuilder();
        for (class_2561 t : me().messages) sb.append(t.getString()).append('\n');
        me().messages.clear();
        return sb.toString();
    }

    /** Clicks through the mouse handler in the middle of a rectangle the screen computes itself ({x, y, w, h}). */
    void click(String rectMethod, Object... args) throws Exception {
        int[] r = rect(rectMethod, args);
        clickAt(r[0] + r[2] / 2.0, r[1] + r[3] / 2.0);
    }

    int[] rect(String rectMethod, Object... args) throws Exception {
        class_437 s = mc.field_1755;
        for (Method m : s.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(rectMethod) || m.getParameterCount() != args.length) continue;
            m.setAccessible(true);
            return (int[]) m.invoke(s, args);
        }
        throw new NoSuchMethodException(rectMethod);
    }

    /** A frame is drawn with the cursor there first, as in the game, so the screen knows what is hovered. */
    void clickAt(double x, double y) {
        class_437 s = mc.field_1755;
        s.method_25394(new class_332(s.field_22789, s.field_22790), (int) x, (int) y, 1f);
        double scale = (double) mc.method_22683().method_4480() / mc.method_22683().method_4486();
        long h = mc.method_22683().method_4490();
        mc.field_1729.method_1600(h, x * scale, y * scale);
        mc.field_1729.method_1601(h, 0, 1, 0);
        mc.field_1729.method_1601(h, 0, 0, 0);
    }
}
