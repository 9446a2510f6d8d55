package standin;

import com.rentelin.nametagmod.modules.Module;
import com.rentelin.nametagmod.modules.ModuleRegistry;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The stand-in game boots both entrypoints; every module starts cleanly and a typed /eap is answered. */
class GameStartTest {
    @TempDir static Path dir;
    static final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.boot(dir, new PrintStream(buf, true, StandardCharsets.UTF_8));
    }

    @Test
    void bootsTheModAndAnswersEap() throws Exception {
        String log = Files.readString(dir.resolve("config/extremeplus_audit.log"));
        // All 16 modules must be logged. The "(" after each id keeps one id from matching the
        // start of a longer one.
        assertEquals(16, ModuleRegistry.all().size());
        for (Module m : ModuleRegistry.all()) {
            assertTrue(log.contains("Module loaded: " + m.id() + " ("), "not loaded: " + m.id() + "\n" + log);
        }
        assertFalse(log.contains("FAILED") || log.contains("CONFLICT"), log);
        assertTrue(buf.toString(StandardCharsets.UTF_8).contains("[screen] Minecraft"));

        game.run("key O");
        // With consent declined, /eap shows the consent screen and the no-access line, and sends
        // nothing to the server.
        game.run("click Nie teraz");
        game.run("say /eap");
        String out = buf.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("[screen] Extreme Plus - zgoda na dane"), out);
        assertTrue(out.contains("[chat] [Extreme Plus] Nie masz dostepu do funkcji admina."), out);
        assertFalse(out.lines().anyMatch(l -> l.startsWith("[server]") || l.startsWith("! ")), out);
    }
}
