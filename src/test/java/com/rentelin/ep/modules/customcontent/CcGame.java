package com.rentelin.ep.modules.customcontent;

import com.rentelin.nametagmod.Permissions;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import standin.Backend;
import standin.Game;

import static org.junit.jupiter.api.Assertions.fail;

/** One stand-in game (this JVM's) against a backend stand-in, logged in as an admin who accepted consent. */
final class CcGame {
    static final String PLAYERS = "{\"players\":{\"Admin\":{\"admin\":true,\"listed\":true,\"maxRange\":32},"
            + "\"Drugi\":{\"admin\":true,\"listed\":true,\"maxRange\":32}}}";
    final Backend backend;
    final Game game;
    final Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    CcGame(Path dir, String address) throws Exception {
        this.dir = dir;
        Files.writeString(dir.resolve("players.json"), PLAYERS);
        backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        System.setProperty("extremeplus.backend", backend.url());
        System.setProperty("extremeplus.customcontent.serverAllowlist", "localhost");
        game = Game.boot(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        run("join " + address + " Admin", "key O", "click Akceptuje");
        for (int i = 0; i < 200 && !(Permissions.adminAllowed() && CustomContentModule.INSTANCE.isEnabled()); i++) {
            Thread.sleep(50);
            run("tick");
        }
        if (!Permissions.adminAllowed()) fail("no admin permissions\n" + out());
        clear();
    }

    void run(String... lines) {
        for (String l : lines) game.run(l);
    }

    String out() {
        return out.toString(StandardCharsets.UTF_8);
    }

    void clear() {
        out.reset();
    }

    /** Ticks until the console shows the text (async uploads answer on a later tick); returns the console. */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 300 && !out().contains(text); i++) {
            Thread.sleep(50);
            run("tick");
        }
        if (!out().contains(text)) fail("never printed: " + text + "\n" + out());
        return out();
    }

    Path file(String name, byte[] data) throws Exception {
        return Files.write(dir.resolve(name), data);
    }
}
