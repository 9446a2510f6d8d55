/*
 * Starts one TestWorld after writing a syriria.json with a FAWE mode, a scroll-click setting, a tp
 * template and a prefix pattern. The tests then check how these settings drive name resolution,
 * chat history parsing, the FAWE chat filter, and the mouse, keyboard and bedrock hooks. Mixin
 * handlers are called directly through the handler helper with hand-built CallbackInfo objects, so
 * their cancel and return effects can be read. Tests change the shared SyriRiaConfig and set each
 * value back.
 */
package dev.syriria;

import com.mojang.authlib.GameProfile;
import com.rentelin.nametagmod.NametagModClient;

import dev.syriria.mixin.ChatComponentMixin;
import dev.syriria.mixin.ClientLevelMixin;
import dev.syriria.mixin.KeyboardHandlerMixin;
import dev.syriria.mixin.MouseHandlerMixin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_640;
import net.minecraft.class_742;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the moderator panel's jobs rest on, with a syriria.json saved before the start. */
class EapRulesTest {
    @TempDir static Path dir;
    static TestWorld g;
    static SyriRiaConfig cfg;
    static String settingsAtStart;

    @BeforeAll
    static void boot() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The tp template uses {name} twice, and the prefix pattern ^xX_ makes the player xX_Bob
        // resolve to Bob.
        Files.writeString(dir.resolve("config/syriria.json"),
                "{\"faweMode\":\"show\",\"scrollClick\":false,\"cmdTp\":\"teleport {name} {name}\",\"stripPrefixPattern\":\"^xX_\"}");
        g = new TestWorld(dir, "{\"players\":{\"Mod\":{\"mod\":true,\"listed\":true,\"maxRange\":64}}}");
        g.run("join mc.example Mod", "key O", "click Akceptuje", "esc");
        g.await("mod access", Eap::enabled);
        g.run("player xX_Bob 0.5 64 4", "player Kasia 10 64 0.5");
        cfg = SyriRiaConfig.get();
        // The settings screen is captured once at start, so the first test sees the values as
        // loaded from the file.
        settingsAtStart = g.run("say /eap", "screen", "esc");
    }

    @Test
    void savedSettingsAreReadAtStartAndTemplatesFillEveryName() {
        String s = settingsAtStart;
        assertTrue(s.contains("FAWE: pokaz") && s.contains("Scroll-klik: OFF") && s.contains("Custom tab: ON"), s);
        String tp = g.run("say /i Bob", "click TP");
        assertTrue(tp.contains("[server] /teleport Bob Bob\n"), tp);
    }

    @Test
    void aDamagedSettingsFileStartsTheGameWithTheDefaults() throws Exception {
        Path config = Files.createDirectories(dir.resolve("damaged/config"));
        // The JSON is cut off after its first member.
        Files.writeString(config.resolve("syriria.json"), "{\"faweMode\": \"show\",");
        StringBuffer out = new StringBuffer();
        // Runs a second game process with its own game directory, tells it to quit, and expects
        // exit code 0. That process rewrites the damaged file with the default faweMode "replace".
        Process other = g.other(config.getParent(), out);
        TestWorld.send(other, "quit");
        assertEquals(0, other.waitFor(), out.toString());
        assertTrue(Files.readString(config.resolve("syriria.json")).contains("\"faweMode\": \"replace\""));
    }

    @Test
    void namesResolveFromTabNamePatternsEntityAndProfile() {
        class_640 bob = g.info("xX_Bob"), kasia = g.info("Kasia");
        assertEquals("Bob", NameResolver.resolve(bob));
        // A pattern that removes the whole name and a pattern that is not a valid regex both fall
        // back to the raw name.
        for (String p : List.of("^.*$", "([")) {
            cfg.stripPrefixPattern = p;
            assertEquals("xX_Bob", NameResolver.resolve(bob), "emptied or invalid pattern: " + p);
        }
        cfg.stripPrefixPattern = "";
        cfg.stripSuffixPattern = "_Bob$";
        assertEquals("xX", NameResolver.resolve(bob));
        // A tab name's last word wins over both patterns, and a blank tab name is ignored.
        bob.method_2962(class_2561.method_43470("  [Admin]   Robert "));
        assertEquals("Robert", NameResolver.resolve(bob), "the tab name's last word wins");
        bob.method_2962(class_2561.method_43470("   "));
        assertEquals("xX", NameResolver.resolve(bob));
        cfg.stripSuffixPattern = "";
        cfg.stripPrefixPattern = "^xX_";

        List<class_742> world = g.mc.field_1687.players;
        class_742 old = (class_742) g.mc.field_1687.method_18470(kasia.method_2966().getId());
        class_742 renamed = new class_742(g.mc.field_1687, new GameProfile(kasia.method_2966().getId(), "Kasia_PL"));
        // The world's entity for this UUID is swapped for one named Kasia_PL. The entity name is
        // used while preferEntityName is on and the profile name once it is off; the old entity is
        // put back afterwards.
        world.set(world.indexOf(old), renamed);
        assertEquals("Kasia_PL", NameResolver.resolve(kasia));
        cfg.preferEntityName = false;
        assertEquals("Kasia", NameResolver.resolve(kasia));
        cfg.preferEntityName = true;
        world.set(world.indexOf(renamed), old);
    }

    private static List<String> history(String nick) {
        return ChatHistory.getByName(nick).stream().map(class_2561::getString).toList();
    }

    /**
     * Feeds text to ChatHistory as a system message, the same entry the panel test uses.
     */
    private static void line(String text) {
        ChatHistory.onSystemMessage(class_2561.method_43470(text));
    }

    @Test
    void chatAuthorsAreParsedAndHistoryKeepsThirty() {
        line("[Gildia] Ola » hej");
        // The first colon separates the author, so a later » stays part of the text. Colour codes
        // are stripped from the author, and the lookup ignores case.
        line("Ola: a » b");
        line("\u00a7cOla\u00a7r: kolor");
        assertEquals(List.of("hej", "a » b", "kolor"), history("OLA"));
        // These lines are not stored: a single-letter author, the mod's own command echo, a line
        // with no separator, and blank text. Ola therefore keeps 3 entries.
        line("X: krotki");
        line("[syriria] /tp Ola: y");
        line("bez separatora");
        line("Ola:   ");
        assertEquals(List.of(), history("x"));
        assertEquals(3, history("ola").size());

        // An author with no tag in front is accepted only once a player of that name is in the tab
        // list. The line is then stored under the name and also under the UUID.
        line("Serwer mowi Ewa: x");
        assertEquals(List.of(), history("ewa"), "no tag before the nick and not in the tab list");
        g.run("player Ewa 3 64 3");
        line("Serwer mowi Ewa: x");
        assertEquals(List.of("x"), history("ewa"));
        assertEquals(1, ChatHistory.get(g.info("Ewa").method_2966().getId()).size(), "stored under the UUID too");

        // History keeps the last 30 lines per author. After 3 earlier lines and 35 new ones (38 in
        // all), lines "0" to "4" and the earlier 3 are dropped, so the oldest kept line is "5".
        for (int i = 0; i < 35; i++) line("Ola: " + i);
        List<String> ola = history("ola");
        assertEquals(30, ola.size());
        assertEquals("5", ola.get(0));
    }

    @Test
    void faweLinesAreShownReplacedOrHiddenByMode() throws Exception {
        // The mixin's abstract methods get minimal bodies: identity for the two scaling methods
        // and -1 for the third.
        ChatComponentMixin chat = new ChatComponentMixin() {
            protected double method_44722(double x) { return x; }
            protected double method_44724(double y) { return y; }
            public int method_44725(double x, double y) { return -1; }
        };
        class_2561 fawe = class_2561.method_43470("\u00a76[FAWE]\u00a7r Zaznaczono 5 blokow");
        class_2561 paren = class_2561.method_43470(" (FAWE) Operacja");
        class_2561 other = class_2561.method_43470("[Gracz] Zenek: [FAWE] to nie FAWE");
        // Every message runs under every mode. Only the two FAWE-tagged lines are affected; the
        // player line that mentions [FAWE] later in the text is left alone.
        for (String mode : List.of("show", "replace", "hide")) {
            cfg.faweMode = mode;
            for (class_2561 msg : List.of(fawe, paren, other)) {
                boolean isFawe = msg != other;
                class_2561 shown = (class_2561) handler(chat, "syriria$rewriteFawe", msg);
                CallbackInfo ci = new CallbackInfo("method_44811", true);
                handler(chat, "syriria$onAddMessage", msg, null, null, ci);
                // In replace mode a FAWE line's text becomes "Akcja"; in the other modes the
                // rewrite returns the text unchanged.
                assertEquals(isFawe && mode.equals("replace") ? "Akcja" : msg.getString(), shown.getString(), mode);
                // Only hide mode cancels adding a FAWE line to chat.
                assertEquals(isFawe && mode.equals("hide"), ci.isCancelled(), mode + ": " + msg.getString());
            }
        }
        cfg.faweMode = "replace";
    }

    @Test
    void middleClickF3AndBedrockHooksDecide() throws Exception {
        // method_1507(null) closes any screen so that the middle-click hook acts.
        long win = g.mc.method_22683().method_4490();
        g.mc.method_1507(null);
        CallbackInfo off = new CallbackInfo("method_1601", true);
        // Arguments are the window, button 2 (middle) and action 1 (press). With scrollClick off
        // as saved, the event is not cancelled.
        handler(new MouseHandlerMixin(), "syriria$interceptMiddle", win, 2, 1, 0, off);
        assertFalse(off.isCancelled(), "scroll-klik is off in the saved settings");
        cfg.scrollClick = true;
        CallbackInfo hit = new CallbackInfo("method_1601", true);
        handler(new MouseHandlerMixin(), "syriria$interceptMiddle", win, 2, 1, 0, hit);
        // With scrollClick on, a player straight ahead is picked, the click is cancelled and the
        // info panel opens for Bob.
        assertTrue(hit.isCancelled());
        assertTrue(g.run("screen").contains("  Bob\n"), "the player straight ahead");
        g.mc.method_1507(null);
        ((class_1297) g.mc.field_1724).method_36456(180f);
        CallbackInfo miss = new CallbackInfo("method_1601", true);
        handler(new MouseHandlerMixin(), "syriria$interceptMiddle", win, 2, 1, 0, miss);
        ((class_1297) g.mc.field_1724).method_36456(0f);
        // Turned 180° with no player ahead, the click is not cancelled and no screen opens; the
        // yaw is set back to 0 afterwards.
        assertFalse(miss.isCancelled());
        assertNull(g.mc.field_1755);

        for (boolean block : List.of(false, true)) {
            cfg.blockF3 = block;
            CallbackInfo f3 = new CallbackInfo("method_1466", true), f4 = new CallbackInfo("method_1466", true);
            // 292 and 293 are the GLFW key codes for F3 and F4. Only F3 is cancelled, and only
            // while blockF3 is on.
            handler(new KeyboardHandlerMixin(), "syriria$blockF3", win, 292, 0, 1, 0, f3);
            handler(new KeyboardHandlerMixin(), "syriria$blockF3", win, 293, 0, 1, 0, f4);
            assertEquals(block, f3.isCancelled());
            assertFalse(f4.isCancelled());
        }
        // Blocking F3 also sets a notice timestamp in the future.
        assertTrue(NametagModClient.f3NoticeUntil > System.currentTimeMillis());
        cfg.blockF3 = false;

        // The handler on a bare instance reads a level that is not the client's, as the integrated
        // server's are in single player: its bedrock below the line stays bedrock.
        CallbackInfoReturnable<class_2680> server = new CallbackInfoReturnable<>("method_8320", true, class_2246.field_9987.method_9564());
        // The handler on a bare instance reads a level that is not the client's, so bedrock at y
        // -53 is returned unchanged.
        handler(new ClientLevelMixin(), "syriria$hideBedrock", new class_2338(0, -53, 0), server);
        assertEquals(class_2246.field_9987, server.getReturnValue().method_26204());
        // With adminHide off, bedrock at y -60 is returned unchanged as well, and adminHide is
        // switched back on afterwards.
        cfg.adminHide = false;
        CallbackInfoReturnable<class_2680> kept = new CallbackInfoReturnable<>("method_8320", true, class_2246.field_9987.method_9564());
        handler(new ClientLevelMixin(), "syriria$hideBedrock", new class_2338(0, -60, 0), kept);
        assertEquals(class_2246.field_9987, kept.getReturnValue().method_26204());
        cfg.adminHide = true;
    }

    /** Runs a mixin's handler as the mixin runtime does: on an instance standing for the target, with its arguments. */
    private static Object handler(Object mixin, String name, Object... args) throws Exception {
        // Walks up from the mixin's class and invokes the first declared method with the given
        // name, so overloads are not told apart. setAccessible lets private handlers be called. If
        // no class declares the name, NoSuchMethodException is thrown.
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
