/*
 * Client entry point that wires the mod into the game once at startup: it loads config, registers
 * the menu key, a per-tick handler, the modules, background polling, a server-join gate, three HUD
 * elements and hooks on the title and disconnect screens. The tick handler routes key presses and
 * consent prompts into screens, then passes control to NadzorConsent, Streamer and Updater. The
 * join handler reads the same conflict and update flags that decide which buttons and warnings the
 * screen hooks draw. Static fields carry state between these callbacks, such as the key binding,
 * the one-time consent prompt flag and the voice warning timing.
 */
package com.rentelin.nametagmod;

import com.rentelin.ep.modules.barriers.BarriersModule;
import com.rentelin.ep.modules.blockswitch.BlockSwitchModule;
import com.rentelin.ep.modules.bodyparts.BodyPartsModule;
import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.emote.EmoteModule;
import com.rentelin.ep.modules.glossy.GlossyModule;
import com.rentelin.ep.modules.jdwg.JdwgModule;
import com.rentelin.ep.modules.moon.MoonEffects;
import com.rentelin.ep.modules.moon.MoonModule;
import com.rentelin.ep.modules.nadzor.NadzorModule;
import com.rentelin.ep.modules.nogi.NogiModule;
import com.rentelin.ep.modules.pelerynki.PelerynkiModule;
import com.rentelin.ep.modules.spectator.SpectatorModule;
import com.rentelin.ep.modules.streamtweaks.StreamTweaksModule;
import com.rentelin.ep.modules.szarosc.SzaroscModule;
import com.rentelin.ep.modules.tv.TvModule;
import com.rentelin.ep.modules.voice.VoiceModule;
import com.rentelin.nametagmod.client.ChatBubbleRenderer;
import com.rentelin.nametagmod.client.ConsentScreen;
import com.rentelin.nametagmod.client.ModDotRenderer;
import com.rentelin.nametagmod.client.NametagScreen;
import com.rentelin.nametagmod.modules.ModuleRegistry;

import dev.syriria.Eap;
import dev.syriria.SyriRiaConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_442;
import net.minecraft.class_642;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

public class NametagModClient implements ClientModInitializer {
    public static final String MOD_ID = "nametagmod";
    /**
     * Opened by the button built in manualDownloadButton.
     */
    public static final String PAGE_URL = "https://modpage.example/";
    /**
     * Opened by the button built in discordButton.
     */
    public static final String DISCORD_URL = "https://discord.gg/example";
    /** Biezaca wersja moda z metadanych jara (fabric.mod.json). */
    public static final String MOD_VERSION = FabricLoader.getInstance()
            .getModContainer(MOD_ID).map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");

    /**
     * Stays null until onInitializeClient runs; both the tick handler and the open-panel hint read
     * it afterwards.
     */
    public static class_304 openMenuKey;
    /**
     * Kept in memory only, so the title-screen consent prompt can appear at most once per game
     * run, whatever the user does with it.
     */
    private static boolean consentPrompted = false;
    /** Do kiedy (System.currentTimeMillis) pokazywac notatke "F3 zablokowane". */
    public static volatile long f3NoticeUntil = 0L;
    // Ostrzezenie voicechatu: czas dolaczenia do serwera i czy klient byl juz na serwerze.
    private static long voiceGateJoinAt = 0L;
    /**
     * Edge flag for the voice warning: false while not on a server, set true on the first frame
     * that sees one, so voiceGateJoinAt records only that frame's time.
     */
    private static boolean voiceGateInServer = false;

    @Override
    public void onInitializeClient() {
        // Config must be loaded before applyDefaults, and the startup log below reads
        // ModConfig.mode and range only after the defaults have replaced them.
        ModConfig.load();
        // Nadpisz ustawienia domyslnymi przy kazdym starcie.
        ModConfig.applyDefaults();
        // Rejestracja efektow modulu MOON.
        try { MoonEffects.register(); }
        catch (Throwable t) { AuditLog.log("[MOON] effect register: " + t); }
        AuditLog.log("Mod startup - applied defaults: mode=" + ModConfig.mode
                + " (id=" + ModConfig.mode.id() + ") range=" + ModConfig.range + " blocks");

        // Bound to O by default; the hint text reads the live binding name, so rebinding changes
        // what the hint shows.
        openMenuKey = new class_304(
                "key.nametagmod.open_menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_O,
                "category.nametagmod"
        );
        KeyBindingHelper.registerKeyBinding(openMenuKey);

        // Broadcast rysowany na HUD.
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> Broadcast.renderHud(drawContext));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 reports a press, so each press queued since the last tick is
            // handled.
            while (openMenuKey.method_1436()) {
                // Ukryj podpowiedz od razu po pierwszym uzyciu klawisza O
                if (!SyriRiaConfig.get().oMenuUsed) {
                    var c = SyriRiaConfig.get();
                    c.oMenuUsed = true;
                    c.save();
                }
                // Does nothing while any screen is open, so a press never replaces an open screen.
                if (client.field_1755 == null) {
                    // Najpierw zgoda, a dopiero potem menu
                    if (!Consent.given()) {
                        client.method_1507(new ConsentScreen(null));
                    } else {
                        client.method_1507(new NametagScreen());
                    }
                }
            }

            // Jednorazowo pokaz ekran zgody na ekranie tytulowym.
            if (!Consent.given() && !consentPrompted && client.field_1755 instanceof class_442) {
                // The flag is set before the screen opens, so on the next tick, while consent is
                // still missing and the title screen is back, the prompt does not open again.
                consentPrompted = true;
                client.method_1507(new ConsentScreen(client.field_1755));
            }
            // Runs after the consent checks above; NadzorConsent only opens its screen when
            // field_1755 is null, so if one of the lines above opened a screen this tick, the
            // supervision prompt waits for a later tick.
            NadzorConsent.tick(client); // nadzor MOD: wymagaj zgody, dopoki nie zaakceptowana

            Streamer.tickBossbar();
            // Powiadomienie o aktualizacji na czacie.
            Updater.tickChatNotice();
        });

        // Samodzielny jar ExtremeAdminPlus obok rdzenia = konflikt.
        if (FabricLoader.getInstance().isModLoaded("extremeadminplus")) {
            // Read later by the join handler, manualDownloadNeeded and renderTitleOverlay.
            Eap.conflict = true;
            AuditLog.log("CONFLICT: standalone 'extremeadminplus' jar also loaded - EAP features disabled and server joins blocked until it is removed from mods/");
        }

        // Every module is registered before initAll runs, and the join gate, manualDownloadNeeded
        // and renderTitleOverlay read conflict state from this registry.
        ModuleRegistry.register(GlossyModule.INSTANCE);
        ModuleRegistry.register(SpectatorModule.INSTANCE);
        ModuleRegistry.register(VoiceModule.INSTANCE);
        ModuleRegistry.register(CustomContentModule.INSTANCE);
        ModuleRegistry.register(TvModule.INSTANCE);
        ModuleRegistry.register(NogiModule.INSTANCE);
        ModuleRegistry.register(StreamTweaksModule.INSTANCE);
        ModuleRegistry.register(PelerynkiModule.INSTANCE);
        ModuleRegistry.register(BodyPartsModule.INSTANCE);
        ModuleRegistry.register(EmoteModule.INSTANCE);
        ModuleRegistry.register(JdwgModule.INSTANCE);
        ModuleRegistry.register(BarriersModule.INSTANCE);
        ModuleRegistry.register(MoonModule.INSTANCE);
        ModuleRegistry.register(NadzorModule.INSTANCE);
        ModuleRegistry.register(SzaroscModule.INSTANCE);
        ModuleRegistry.register(BlockSwitchModule.INSTANCE);
        ModuleRegistry.initAll();

        Updater.checkAsync();
        Permissions.fetchAsync();
        Permissions.startPeriodicRefresh();
        // The three poll handlers are registered under their keys before EpPoll.startPolling is
        // called.
        EpPoll.register("perms", Permissions::applyFromPoll);
        EpPoll.register("broadcast", Permissions::applyBroadcastFromPoll);
        EpPoll.register("live", Streamer::applyFromPoll);
        Streamer.startPolling();
        EpPoll.startPolling();
        PositionReporter.start();
        // Checks run in a fixed order and the first match disconnects and returns: update block,
        // then the Eap.conflict jar, then module conflicts. Only a join that passes all three
        // refreshes permissions.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Nowa wersja pobrana / wymaga restartu -> nie wpuszczaj na serwer.
            if (Updater.blockingActive()) {
                AuditLog.log("Blocked server join [" + serverIdentifier(client)
                        + "] - outdated mod (" + Updater.fromVersion
                        + " < " + Updater.toVersion
                        + "), status=" + Updater.status + " "
                        + Updater.percent + "%");
                class_2561 reason = Updater.blockMessage();
                // The disconnect is queued with client.execute so the game's client thread runs
                // it, not the thread firing the event.
                client.execute(() -> handler.method_48296().method_10747(reason));
                return;
            }
            // Wykryty samodzielny ExtremeAdminPlus -> blokuj join.
            if (Eap.conflict) {
                AuditLog.log("Blocked server join [" + serverIdentifier(client)
                        + "] - duplicate standalone ExtremeAdminPlus jar present");
                class_2561 reason = class_2561.method_43470("Masz zainstalowany osobny mod ExtremeAdminPlus.\nExtreme Plus juz go zawiera - usun stary plik ExtremeAdminPlus*.jar\nz folderu mods, a potem zrestartuj Minecraft.");
                client.execute(() -> handler.method_48296().method_10747(reason));
                return;
            }
            // Konflikt modulu (osobny jar obok rdzenia) -> rozlacz z opisem.
            if (ModuleRegistry.hasAnyConflict()) {
                AuditLog.log("Blocked server join [" + serverIdentifier(client)
                        + "] - module conflict(s): "
                        + ModuleRegistry.conflictingIds());
                class_2561 reason = ModuleRegistry.conflictDisconnectMessage();
                client.execute(() -> handler.method_48296().method_10747(reason));
                return;
            }
            // WYBOR TRYBU UZYTKOWNIKA NIE RESETUJE SIE PRZY WEJSCIU NA SERWER.
            Permissions.fetchAsync();
            AuditLog.log("Joined server [" + serverIdentifier(client)
                    + "] - kept mode=" + ModConfig.mode + " range=" + ModConfig.range
                    + " (no reset on join)");
        });


        ChatBubbleRenderer.register();
        ModDotRenderer.register();
        // Podpowiedz "wcisnij O" rysowana przez HUD, dopoki klawisz nie zostal uzyty.
        HudElementRegistry.addLast(class_2960.method_60655("extremeplus", "open_panel_hint"), (drawContext, tickCounter) -> {
            // Becomes true after the first press of the menu key, which hides the hint for good.
            if (SyriRiaConfig.get().oMenuUsed) return;
            var mc = class_310.method_1551();
            // Tylko w grze
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            if (mc.field_1772 == null) return;
            // Przy ukrytym HUD nie rysuj
            if (mc.field_1690 != null && mc.field_1690.field_1842) return;
            // The middle part is the key binding's own display text, not a fixed letter.
            var hint = class_2561.method_43470("Wcisnij [").method_10852(openMenuKey.method_16007()).method_10852(class_2561.method_43470("]  panel Extreme Plus"));
            int w = mc.field_1772.method_27525(hint);
            int margin = 6;
            // Right-aligns the hint. With a scaled width of 427 and a text width of 150, x = 427 -
            // 150 - 6 = 271, and the box spans 267 to 425.
            int x = mc.method_22683().method_4486() - w - margin;
            int y = margin;
            // Alpha byte 0xC0 (192 of 255) gives a semi-transparent backdrop, padded 4 pixels
            // sideways and 3 vertically.
            drawContext.method_25294(x - 4, y - 3, x + w + 4, y + mc.field_1772.field_2000 + 3, 0xC0150A24);
            drawContext.method_51439(mc.field_1772, hint, x, y, 0xFFE6D2FF, true);
        });

        // Notatka "F3 zablokowane" - widoczna tylko do czasu f3NoticeUntil.
        HudElementRegistry.addLast(class_2960.method_60655("extremeplus", "f3_blocked_notice"), (drawContext, tickCounter) -> {
            // f3NoticeUntil starts at 0, so nothing is drawn until some code sets a future time;
            // setting it to now plus 5000 shows the notice for five seconds.
            if (System.currentTimeMillis() >= f3NoticeUntil) return;
            var mc = class_310.method_1551();
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            if (mc.field_1772 == null) return;
            if (mc.field_1690 != null && mc.field_1690.field_1842) return;
            class_2561 msg = class_2561.method_43470("F3 zablokowane - mozesz to wylaczyc w panelu (klawisz O)");
            // Fixed at the top-left corner, at the same origin the voice warning uses.
            int x = 4; int y = 4;
            int w = mc.field_1772.method_27525(msg);
            drawContext.method_25294(x - 3, y - 2, x + w + 3, y + mc.field_1772.field_2000 + 2, 0xC0301010);
            drawContext.method_51439(mc.field_1772, msg, x, y, 0xFFFF8A8A, true);
        });

        // Ostrzezenie o niedostepnym voicechacie - przez minute po wejsciu na serwer
        // albo chwile po nacisnieciu push-to-talk.
        HudElementRegistry.addLast(class_2960.method_60655("extremeplus", "voice_gate_info"), (drawContext, tickCounter) -> {
            var mc = class_310.method_1551();
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            if (mc.field_1772 == null) return;
            if (mc.field_1690 != null && mc.field_1690.field_1842) return;
            // Leaving multiplayer resets the flag, so the next join sets voiceGateJoinAt again and
            // starts a new 60-second window.
            if (mc.method_1558() == null) { voiceGateInServer = false; return; }
            // Runs only on the first frame that sees a server entry.
            if (!voiceGateInServer) { voiceGateJoinAt = System.currentTimeMillis(); voiceGateInServer = true; }
            String st;
            // If the status lookup throws, the warning is skipped for that frame.
            try { st = SessionTicket.status(); } catch (Throwable t) { return; }
            // A null or empty status means there is nothing to warn about.
            if (st == null || st.isEmpty()) return;
            // The warning shows for 60 seconds after joining, or for 3 seconds after a
            // push-to-talk press; a press 90 seconds after joining shows it from 90 s to 93 s.
            boolean recentJoin = System.currentTimeMillis() - voiceGateJoinAt < 60_000L;
            boolean recentPtt = System.currentTimeMillis() - VoiceModule.lastPttPressMs < 3_000L;
            if (!recentJoin && !recentPtt) return;
            final String[] ln;
            // Any non-empty status other than the three named ones falls through to the generic
            // non-premium text.
            if ("reserved".equals(st)) ln = new String[]{
                    "Voicechat: ten nick nalezy do konta PREMIUM",
                    "- nie mozna go uzyc na koncie non-premium."};
            else if ("claimed".equals(st)) ln = new String[]{
                    "Voicechat: ten nick jest przypisany do innego urzadzenia.",
                    "Popros administracje (MOD) o reset tokenu."};
            else if ("revoked".equals(st)) ln = new String[]{
                    "Voicechat zostal zablokowany przez administracje."};
            else ln = new String[]{
                    "Voicechat niedostepny (konto non-premium).",
                    "Spotkaj w survivalu gracza, ktory ma mod ExtremePlus,",
                    "aby uzyskac dostep do voicechatu."};
            // The box is as wide as the longest line and one line height tall per line; three
            // lines at a line height of 9 give h = 27, so the backdrop runs from y 1 to y 34.
            int x = 4, y = 4, lh = mc.field_1772.field_2000, pad = 3;
            int w = 0; for (String l : ln) w = Math.max(w, mc.field_1772.method_1727(l));
            int h = ln.length * lh;
            drawContext.method_25294(x - pad, y - pad, x + w + pad, y + h + pad, 0xC0241004);
            int yy = y;
            for (String l : ln) { drawContext.method_51433(mc.field_1772, l, x, yy, 0xFFFFC061, true); yy += lh; }
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // The title-screen branch adds the version and warning overlay, the Discord button,
            // and a manual download button only when manualDownloadNeeded is true.
            if (screen instanceof class_442) {
                // Ekran tytulowy: wersja i ostrzezenia, przycisk Discorda, ewentualnie reczne pobranie.
                ServerListPin.pinOnce();
                ScreenEvents.afterRender(screen).register((scr, graphics, mouseX, mouseY, tickDelta) -> {
                    // field_22790 is the screen height; renderTitleOverlay puts the update banner
                    // 12 pixels above its bottom.
                    renderTitleOverlay(graphics, scr.field_22790);
                });
                // Placed at y 16, just below the version text drawn at y 4.
                Screens.getButtons(screen).add(discordButton(4, 16));
                if (manualDownloadNeeded()) Screens.getButtons(screen).add(manualDownloadButton(4, scaledHeight - 50));
            } else if (screen instanceof class_419) {
                // Ekran rozlaczenia przy blokadzie aktualizacji: jedynym przyciskiem jest wylaczenie gry.
                if (Updater.blockingActive()
                        && Updater.status == Updater.Status.DOWNLOADED) {
                    // Every class_4185 button is removed, so quitting the game is the only action
                    // left. The new button is 200 wide and starts at half the width minus 100,
                    // which centres it; a width of 480 gives 140 to 340.
                    Screens.getButtons(screen).removeIf(w -> w instanceof class_4185);
                    Screens.getButtons(screen).add(class_4185.method_46430(
                            class_2561.method_43470("Wylacz Minecraft"),
                            b -> class_310.method_1551().method_1592()
                            ).method_46434(scaledWidth / 2 - 100, scaledHeight - 40, 200, 20).method_46431());
                }
                // Top-left corner here, not the bottom as on the title screen.
                if (manualDownloadNeeded()) Screens.getButtons(screen).add(manualDownloadButton(4, 4));
                ScreenEvents.afterRender(screen).register((scr, graphics, mouseX, mouseY, tickDelta) -> {
                    // Uses the width captured when the screen was initialised, not a value read at
                    // render time.
                    renderDisconnectHeadline(graphics, scaledWidth);
                });
            }
        });
    }

    /** Duzy, pogrubiony naglowek na ekranie rozlaczenia po pobraniu aktualizacji. */
    private static void renderDisconnectHeadline(class_332 graphics, final int screenWidth) {
        // Only drawn after the update has finished downloading.
        if (Updater.status != Updater.Status.DOWNLOADED) return;
        class_310 mc = class_310.method_1551();
        class_2561 head = class_2561.method_43470("Nowa wersja zostala pobrana!").method_27694(s -> s.method_36139(0x8AFF8A).method_10982(true));
        int w = mc.field_1772.method_27525(head);
        // After the translate and the 1.7x scale, drawing at -w/2 centres the text on cx. A width
        // of 120 spans cx - 102 to cx + 102 on screen.
        float cx = screenWidth / 2.0f;
        Matrix3x2fStack ms = graphics.method_51448();
        ms.pushMatrix();
        ms.translate(cx, 50.0f);
        ms.scale(1.7f, 1.7f);
        graphics.method_51439(mc.field_1772, head, -w / 2, 0, 0xFF8AFF8A, true);
        // Restores the matrix so later drawing on this screen is not shifted or scaled.
        ms.popMatrix();
    }

    /** Czy pokazac przycisk recznego pobrania: aktywna blokada aktualizacji albo konflikt jarow. */
    private static boolean manualDownloadNeeded() {
        // True for an active update block, the Eap.conflict jar, or any conflicting module.
        return Updater.blockingActive() || Eap.conflict
                || ModuleRegistry.hasAnyConflict();
    }

    /**
     * A 130 by 20 button that passes DISCORD_URL to class_156.method_668().method_670.
     */
    private static class_4185 discordButton(int x, int y) {
        class_2561 label = class_2561.method_43470("Dołącz na Discord").method_27694(s -> s.method_36139(0x5865F2).method_10982(true));
        return class_4185.method_46430(label, b -> class_156.method_668().method_670(DISCORD_URL)).method_46434(x, y, 130, 20).method_46431();
    }

    /** Przycisk recznego pobrania moda Extreme Plus. */
    private static class_4185 manualDownloadButton(int x, int y) {
        class_2561 label = class_2561.method_43470("Pobierz Extreme Plus ")
                .method_10852(class_2561.method_43470("(recznie)").method_27695(class_124.field_1061, class_124.field_1067));
        return class_4185.method_46430(label, b -> class_156.method_668().method_670(PAGE_URL))
                .method_46434(x, y, 210, 20).method_46431();
    }

    /**
     * The version goes at the top left, and one warning line per conflict is stacked from y 40 in
     * steps of 12. Eap.conflict plus two conflicting modules gives lines at 40, 52 and 64.
     */
    private static void renderTitleOverlay(class_332 graphics, final int screenHeight) {
        class_310 mc = class_310.method_1551();
        String ver = "Extreme Plus v" + MOD_VERSION;
        graphics.method_51433(mc.field_1772, ver, 4, 4, 0xFFAAAACC, true);
        int warnY = 40;
        // Ostrzezenia o zduplikowanych jarach w mods/
        if (Eap.conflict) { graphics.method_51433(mc.field_1772, "Usun osobny ExtremeAdminPlus z mods/ (duplikat)", 4, warnY, 0xFFFF6060, true); warnY += 12; }
        for (var m : ModuleRegistry.all()) {
            if (m.conflict) { graphics.method_51433(mc.field_1772, "Usun osobny " + m.displayName() + " z mods/ (duplikat)", 4, warnY, 0xFFFF6060, true); warnY += 12; }
        }
        // Banner startowy aktualizacji.
        if (Updater.hasStartupNotice()) {
            String line = Updater.startupLine();
            // A null startup line is skipped even when a startup notice exists.
            if (line != null) graphics.method_51433(mc.field_1772, line, 4, screenHeight - 12, Updater.startupColor(), true);
        }
    }

    /**
     * Builds a label for log lines. It prefers "name / ip", then whichever of the two is
     * non-empty, then "singleplayer" when method_1496 is true, and otherwise "unknown".
     */
    private static String serverIdentifier(class_310 client) {
        class_642 sd = client.method_1558();
        if (sd != null) {
            String ip = sd.field_3761 != null ? sd.field_3761 : "";
            String name = sd.field_3752 != null ? sd.field_3752 : "";
            if (!name.isEmpty() && !ip.isEmpty()) return name + " / " + ip;
            if (!ip.isEmpty()) return ip;
            if (!name.isEmpty()) return name;
        }
        if (client.method_1496()) return "singleplayer";
        return "unknown";
    }
}
