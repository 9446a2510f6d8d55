package standin;

import com.rentelin.nametagmod.modules.Module;
import com.rentelin.nametagmod.modules.ModuleRegistry;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_345;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The stand-in game boots both entrypoints; every module starts cleanly and a typed /eap is answered. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameStartTest {
    @TempDir static Path dir;
    static final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.boot(dir, new PrintStream(buf, true, StandardCharsets.UTF_8));
    }

    @Test @Order(1)
    void bootsTheModAndAnswersEap() throws Exception {
        String log = Files.readString(dir.resolve("config/extremeplus_audit.log"));
        assertEquals(16, ModuleRegistry.all().size());
        for (Module m : ModuleRegistry.all()) {
            assertTrue(log.contains("Module loaded: " + m.id() + " ("), "not loaded: " + m.id() + "\n" + log);
        }
        assertFalse(log.contains("FAILED") || log.contains("CONFLICT"), log);
        assertTrue(buf.toString(StandardCharsets.UTF_8).contains("[screen] Minecraft"));

        game.run("key O");
        game.run("click Nie teraz");
        game.run("say /eap");
        String out = buf.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("[screen] Extreme Plus - zgoda na dane"), out);
        assertTrue(out.contains("[chat] [Extreme Plus] Nie masz dostepu do funkcji admina."), out);
        assertFalse(out.lines().anyMatch(l -> l.startsWith("[server]") || l.startsWith("! ")), out);
    }

    /** As in Minecraft: a screen lets go of held keys, a click reaches only a visible, active widget, the HUD shows
     *  boss bars and the action bar is printed. */
    @Test @Order(2)
    void screensKeysClicksBossBarsAndActionBar() {
        class_310 mc = game.client();
        game.run("join a.example");
        mc.field_1729.method_1601(mc.window.handle, 1, 1, 0);
        assertTrue(mc.field_1690.field_1904.method_1434(), "the use key is down");
        class_437 screen = new class_437(class_2561.method_43470("T")) {};
        mc.method_1507(screen);
        assertFalse(mc.field_1690.field_1904.method_1434(), "the use key is let go");
        List<String> pressed = new ArrayList<>();
        for (String label : List.of("Hidden", "Shown", "Off")) {
            class_4185 b = class_4185.method_46430(class_2561.method_43470(label), x -> pressed.add(label))
                    .method_46434(0, 0, 20, 20).method_46431();
            b.field_22764 = !label.equals("Hidden");
            b.field_22763 = !label.equals("Off");
            screen.method_37063(b);
        }
        buf.reset();
        for (String line : List.of("click Hidden", "click Off", "click Shown")) game.run(line);
        assertEquals(List.of("Shown"), pressed);
        mc.field_1724.method_7353(class_2561.method_43470("bar"), true);
        UUID id = UUID.randomUUID();
        mc.field_1705.method_1740().anc$getEvents().put(id, new class_345(id, class_2561.method_43470("Boss"), 1f,
                class_1259.class_1260.values()[0], class_1259.class_1261.values()[0], false, false, false));
        game.run("hud");
        String out = buf.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("? not visible: Hidden\n? inactive: Off\n"), out);
        assertTrue(out.contains("[actionbar] bar\n== HUD\n  Boss\n"), out);
    }
}
