/*
 * Drives the moderator panel end to end in one shared TestWorld. boot joins as a player the
 * backend marks as mod, accepts consent and waits for Eap.enabled, then adds two online players
 * and gives the first a tab name and a team. Tests open screens with chat commands, keys and
 * clicks, and assert on the text lines the world returns for screens, chat, server commands and
 * the action bar. Because the world, SyriRiaConfig and static trackers are shared, close() clears
 * the screen after each test, and tests switch back the toggles they change.
 */
package dev.syriria;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.rentelin.ep.modules.glossy.GlossyState;
import com.rentelin.nametagmod.Streamer;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** The moderator panel's jobs in the stand-in game, as a MOD of the backend stand-in's players file. */
class EapJobsTest {
    @TempDir static Path dir;
    static TestWorld g;

    @BeforeAll
    static void boot() throws Exception {
        // A 64×64 transparent PNG serves as the skin of the offline player in the players file.
        // That player's slim flag is checked later against the loaded skin's model.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("sektor2.png").toFile());
        // Of the three changelog entries, 2.0.0 is above the running version, so the changelog
        // test expects it to be hidden.
        g = new TestWorld(dir, "{\"players\":{\"Mod\":{\"mod\":true,\"listed\":true,\"maxRange\":64},"
                + "\"Sektor2\":{\"skin\":\"sektor2.png\",\"slim\":true}},"
                + "\"changelog\":[{\"v\":\"1.0.0 stabilna\",\"d\":\"2025-06-01\",\"c\":[\"Pierwsze wydanie\"]},"
                + "{\"v\":\"2.0.0\",\"c\":[\"Przyszla\"]},{\"v\":\"0.9.0\",\"c\":[\"Beta\"]}]}");
        // Escape closes the panel that pressing O opened after consent, so tests start with no
        // screen.
        g.run("join mc.example Mod", "key O", "click Akceptuje", "esc");
        g.await("mod access", Eap::enabled);
        // Arguments are a name and x y z. Steve at (0.5, 64, 4) ends up 3.5 blocks from the local
        // player, which the info panel prints as "dystans: 3.5m".
        g.run("player Steve 0.5 64 4", "player Alice 30 64 0.5");
        // Sets the tab display name "[VIP] Stefan", which NameResolver turns into "Stefan". Every
        // command template below therefore uses Stefan, not the account name.
        g.info("Steve").method_2962(class_2561.method_43470("[VIP] Stefan"));
        class_268 vip = new class_268("vip");
        // The team named vip shows up later in the debug output as team.name.
        g.mc.field_1687.method_8428().method_1172("Steve", vip);
        g.run();
    }

    /**
     * Clears any screen a test left open and ticks once, so the next test starts from no screen.
     */
    @AfterEach
    void close() {
        g.mc.method_1507(null);
        g.run("tick");
    }

    @Test
    void settingsOpenFromKeyAndCommandsAndSaveEachToggle() throws Exception {
        assertTrue(g.run("key F10").contains("[screen] Extreme Plus - Ustawienia"));
        g.run("esc");
        assertTrue(g.run("say /eaplus").contains("[screen] Extreme Plus - Ustawienia"));
        // Each click flips one setting once. FAWE moves from replace to hide, shown on screen as
        // "ukryj".
        String s = g.run("click FAWE", "click Scroll-klik", "click Streamerzy", "click Custom tab", "click Kropka MOD",
                "click Wymus stream", "screen");
        for (String label : List.of("FAWE: ukryj", "Scroll-klik: OFF", "Streamerzy: OFF", "Custom tab: OFF", "Kropka MOD: OFF", "Wymus stream: ON")) {
            assertTrue(s.contains(label), label + "\n" + s);
        }
        // The saved file holds the new values, but forceLive is kept only in memory, which the
        // next assertion confirms.
        JsonObject file = JsonParser.parseString(Files.readString(dir.resolve("config/syriria.json"))).getAsJsonObject();
        assertEquals("hide", file.get("faweMode").getAsString());
        for (String key : List.of("scrollClick", "showStreamers", "customTab", "showModDot")) assertFalse(file.get(key).getAsBoolean(), key);
        assertTrue(Streamer.forceLive);
        assertFalse(file.has("forceLive"));
        // Two more FAWE clicks go hide → show → replace, and each remaining click switches its
        // toggle back.
        g.run("click FAWE", "click FAWE", "click Scroll-klik", "click Streamerzy", "click Custom tab", "click Kropka MOD", "click Wymus stream");
        assertEquals("replace", SyriRiaConfig.get().faweMode);
        assertTrue(g.run("click Zamknij").contains("[screen] (none)"));
    }

    @Test
    void changelogShowsReleasedVersionsAndTheFetchError() throws Exception {
        // The changelog is fetched in the background, so await waits until the screen is a
        // ChangelogScreen that shows the first entry.
        g.run("say /eap", "click Pokaz changelog");
        g.await("changelog", () -> g.mc.field_1755 instanceof ChangelogScreen && g.run("screen").contains("v1.0.0 stabilna"));
        String s = g.run("screen");
        assertTrue(s.contains("v1.0.0 stabilna   2025-06-01") && s.contains("- Pierwsze wydanie") && s.contains("v0.9.0"), s);
        // Only versions up to the running one are listed, so neither 2.0.0 nor its change line
        // appears.
        assertFalse(s.contains("2.0.0") || s.contains("Przyszla"), "not released yet: " + s);
        assertTrue(g.run("click Zamknij").contains("[screen] Extreme Plus - Ustawienia"));

        String backend = System.getProperty("extremeplus.backend");
        // Pointing the backend at an unreachable port makes the next fetch fail, and the screen
        // shows the exception's class name. The finally block restores the previous backend.
        System.setProperty("extremeplus.backend", "http://127.0.0.1:1");
        try {
            g.run("click Pokaz changelog");
            g.await("error text", () -> g.run("screen").contains("Blad: ConnectException"));
        } finally {
            System.setProperty("extremeplus.backend", backend);
        }
    }

    @Test
    void infoCommandsOpenThePanelOnlineAndOfflineAndSuggestResolvedNames() throws Exception {
        String out = g.run("say /i stefan", "screen");
        assertTrue(out.contains("[chat] [Extreme Plus] /i 'stefan'") && out.contains("[screen] Player Info"), out);
        assertTrue(out.contains("Zarzadzanie graczem\n") && out.contains("[VIP] Stefan") && out.contains("dystans: 3.5m"), out);
        // The lookup ignores case and also matches the account name, so STEVE opens the same
        // panel, which prints the resolved name.
        assertTrue(g.run("say /playerinfo STEVE", "screen").contains("  Stefan\n"), "profile name matches too");

        // A name known only to the backend opens the panel marked offline, with no distance.
        out = g.run("say /tphi Sektor2", "screen");
        assertTrue(out.contains("Zarzadzanie graczem (offline)") && out.contains("(inny sektor)")
                && out.contains("dystans: offline (inny sektor)"), out);
        // The skin arrives in the background. Lookups ignore case, so SEKTOR2 and sektor2 hit the
        // same cached entry.
        g.await("offline skin", () -> OfflineSkinLoader.getOrRequest("SEKTOR2") != null);
        class_8685 skin = OfflineSkinLoader.getOrRequest("sektor2");
        assertEquals(class_8685.class_7920.field_41122, skin.comp_1629());
        assertNotNull(g.mc.method_1531().method_4619(skin.comp_1626()), "texture registered");
        assertEquals(TestWorld.uuid("Sektor2"), OfflineSkinLoader.getUuid("Sektor2"));

        g.run("say /i Nikt");
        // Gives the request for an unknown name time to finish; both the skin and the UUID stay
        // null.
        Thread.sleep(300);
        assertNull(OfflineSkinLoader.getOrRequest("Nikt"));
        assertNull(OfflineSkinLoader.getUuid("Nikt"), "no such profile");

        var nick = (ArgumentCommandNode<?, ?>) ClientCommandInternals.getActiveDispatcher().getRoot().getChild("tphi").getChild("nick");
        // Suggestions are resolved names filtered by the typed prefix, so "st" yields only Stefan.
        // An empty prefix lists all three players.
        assertEquals(List.of("Stefan"), suggest(nick, "tphi st"));
        assertEquals(List.of("Mod", "Stefan", "Alice"), suggest(nick, "tphi "));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> suggest(ArgumentCommandNode node, String line) throws Exception {
        // Starts the SuggestionsBuilder just after the first space, so for "tphi st" only "st" is
        // completed, and waits on the future for the list.
        return ((com.mojang.brigadier.suggestion.Suggestions) node.getCustomSuggestions()
                .getSuggestions(null, new SuggestionsBuilder(line, line.indexOf(' ') + 1)).get())
                .getList().stream().map(s -> ((Suggestion) s).getText()).toList();
    }

    @Test
    void typedChatIsHandledBeforeTheServer() {
        // A command followed only by blanks is still claimed and answered with the usage line.
        assertTrue(SyriRiaCommands.tryHandle("/i  "));
        assertTrue(g.run().contains("[chat] [Extreme Plus] uzycie: /i NICK"));
        // Everything after the command is taken as the nick, spaces included.
        assertTrue(SyriRiaCommands.tryHandle("/i Jan Kowalski"));
        assertTrue(g.run("tick", "screen").contains("Zarzadzanie graczem (offline)\n  Jan Kowalski"), "the nick keeps its spaces");
        // Command names are matched ignoring case.
        assertTrue(SyriRiaCommands.tryHandle("/TPHI stefan"));
        g.run("tick");
        assertInstanceOf(PlayerInfoScreen.class, g.mc.field_1755);
        assertTrue(g.run("screen").contains("[VIP] Stefan"));
        assertTrue(SyriRiaCommands.tryHandle("/eap"));
        assertTrue(g.run("tick").contains("[screen] Extreme Plus - Ustawienia"));
        // Commands that are not the mod's, and plain text, return false and are left for the
        // server.
        assertFalse(SyriRiaCommands.tryHandle("/tp Steve") || SyriRiaCommands.tryHandle("hej"));
    }

    @Test
    void panelActionsSendTheirTemplatesAndShowTheHistory() throws Exception {
        // Each pair is a button label and the command it sends. The command goes to the server
        // with the resolved name and is echoed in chat, and the screen closes.
        String[][] simple = {{"TP", "tp"}, {"TPHERE", "tphere"}, {"KILL", "kill"}, {"EKWIPUNEK", "invsee"},
                {"ENDERCHEST", "ecsee"}, {"MULTIKONTA", "multikonta"}, {"HISTORIA", "punishhistory"}};
        for (String[] a : simple) {
            String out = g.run("say /i Steve", "click " + a[0]);
            assertTrue(out.contains("[server] /" + a[1] + " Stefan\n") && out.contains("[chat] [syriria] /" + a[1] + " Stefan"), out);
            assertNull(g.mc.field_1755);
        }
        // Glossy only highlights the player on the client and sends nothing to the server.
        String out = g.run("say /i Steve", "click GLOSSY", "click POV");
        assertTrue(out.contains("[chat] [Extreme Plus] Glossy: podswietlono Stefan") && !out.contains("[server]"), out);
        assertTrue(Streamer.shouldGlow(g.mc.field_1687.method_18470(g.info("Steve").method_2966().getId())), "glossy by resolved name");
        GlossyState.clear();
        // POV uses the account name rather than the resolved one, as the /vcam line and the action
        // bar show.
        out = g.run("say /i Steve", "click POV", "say /vcam off");
        assertTrue(out.contains("[chat] [syriria] /vcam Steve") && out.contains("[actionbar] SpectHand -> Steve"), "account name: " + out);

        // The duration field is pre-filled, so two backspaces clear it before 2h is typed. Enter
        // sends the template and returns to the info panel.
        out = g.run("say /i Steve", "click MUTE", "click czas", "key BACKSPACE", "key BACKSPACE", "type 2h", "click powod", "type spam", "key ENTER");
        assertTrue(out.contains("[screen] MUTE Stefan") && out.contains("[server] /mute Stefan 2h spam\n"), out);
        assertInstanceOf(PlayerInfoScreen.class, g.mc.field_1755, "back to the panel");
        out = g.run("click KICK", "type afk", "click OK");
        assertTrue(out.contains("[server] /kick Stefan afk\n"), out);
        // Accepting the ban dialog's defaults with the visible option sends "true 7d" and an empty
        // reason, leaving a trailing space.
        out = g.run("click BAN", "click widoczny (wszyscy)", "click OK");
        assertTrue(out.contains("[server] /ban Stefan true 7d \n"), out);
        // Escape from the voice mute dialog returns to the panel, and Anuluj then sends nothing.
        out = g.run("click VC MUTE", "screen", "esc");
        assertTrue(out.contains("[screen] VC MUTE Stefan") && out.contains("minuty (0 = bezterminowo)"), out);
        assertInstanceOf(PlayerInfoScreen.class, g.mc.field_1755);
        assertFalse(g.run("click Anuluj").contains("[server]"));
        StringBuilder voice = new StringBuilder(g.run("say /i Steve", "click VC MUTE", "key ENTER"));
        // The voice result comes back in the background, so output is collected across runs until
        // the confirmation appears.
        g.await("voice mute", () -> voice.append(g.run()).toString().contains("[chat] [ExtremePlus Voice] Zmute-owano Steve na 30 min."));
        voice.append(g.run("click VC UNMUTE"));
        g.await("voice unmute", () -> voice.append(g.run()).toString().contains("Odmute-owano Steve"));
        // The minutes field takes only a number, so "30m" is rejected and no mute is sent.
        out = g.run("say /i Steve", "click VC MUTE", "key BACKSPACE", "key BACKSPACE", "type 30m", "key ENTER");
        assertTrue(out.contains("[chat] [ExtremePlus Voice] Zla liczba minut: '30m'.") && !out.contains("Zmute-owano"), out);

        // A system chat line is filed under its author, and the info panel lists that author's
        // messages. A player with none shows "(brak wiadomosci)".
        ChatHistory.onSystemMessage(class_2561.method_43470("[Gracz] Stefan » czesc wszystkim"));
        out = g.run("say /i Steve", "screen");
        assertTrue(out.contains("Wiadomosci od Stefan") && out.contains("czesc wszystkim"), out);
        assertTrue(g.run("say /i Alice", "screen").contains("(brak wiadomosci)"));
    }

    @Test
    void tabOverlayButtonsTeleportOpenInfoAndDebug() {
        class_640 steve = g.info("Steve");
        // The TP button spans x 100..116 and INFO spans x 118..128, both at y 50..58. Click
        // coordinates below are picked relative to those spans.
        List<SyriRiaScreen.TpButton> rowButtons = List.of(new SyriRiaScreen.TpButton(100, 50, 16, 8, steve, SyriRiaScreen.BtnType.TP),
                new SyriRiaScreen.TpButton(118, 50, 10, 8, steve, SyriRiaScreen.BtnType.INFO));
        g.mc.method_1507(new SyriRiaScreen());
        SyriRiaScreen.BUTTONS.addAll(rowButtons);
        // x 116.5 falls in the gap between the two buttons, so nothing happens.
        g.clickAt(116.5, 54, 0);
        assertInstanceOf(SyriRiaScreen.class, g.mc.field_1755, "the gap between the buttons is no button");
        // Button 1 on INFO prints debug lines with the team, the tab name and the resolved name.
        // Button 0 on the same spot opens the info panel.
        g.clickAt(120, 54, 1);
        String out = g.run();
        assertTrue(out.contains("[chat] --- syriria debug ---") && out.contains("team.name: 'vip'")
                && out.contains("tabListDisplayName: '[VIP] Stefan'") && out.contains("--> resolved: 'Stefan'"), out);
        g.clickAt(120, 54, 0);
        assertInstanceOf(PlayerInfoScreen.class, g.mc.field_1755);

        g.mc.method_1507(new SyriRiaScreen());
        SyriRiaScreen.BUTTONS.addAll(rowButtons);
        g.clickAt(100, 50, 0);
        out = g.run();
        assertTrue(out.contains("[server] /tp Stefan") && out.contains("[chat] [syriria] /tp Stefan"), out);
        assertNull(g.mc.field_1755);
        // A TP click sends the command, closes the screen, and leaves BUTTONS empty.
        assertTrue(SyriRiaScreen.BUTTONS.isEmpty());
        g.mc.method_1507(new SyriRiaScreen());
        assertTrue(g.run("esc").contains("[screen] (none)"));
    }
}
