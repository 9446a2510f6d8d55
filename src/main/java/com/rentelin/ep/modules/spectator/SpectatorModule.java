/*
 * Client-side module that gates camera and first-person spectating features by rank and registers
 * commands, two key bindings, a HUD overlay, chat listeners and a tick handler, all at client
 * init. The single INSTANCE holds the edge-detection state, while the static flags
 * reopenMonitorAfterTp and openMonitorNextTick carry requests from commands and the join event
 * into later handlers. Each tick, onTick first discards key presses while the module is disabled.
 * Otherwise it drives CamFeature, MultiViewRenderer and CameraManager, turns queued key presses
 * into screen changes, and polls raw period, comma and right-mouse state so actions fire only on
 * the press. Every command calls gate or vcamGate first and returns 0 when refused, after sending
 * the reason as feedback.
 */
package com.rentelin.ep.modules.spectator;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;
import com.rentelin.nametagmod.modules.Module;
import com.rentelin.nametagmod.modules.Rank;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_742;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpectatorModule extends Module {

    /**
     * Singleton used by the static gate methods, so command handlers read the same conflict flag
     * and enabled state as the tick handler.
     */
    public static final SpectatorModule INSTANCE = new SpectatorModule();
    public static final Logger LOGGER = LoggerFactory.getLogger("EP-Spectator");

    /**
     * Assigned once in onClientInit and null before it; onTick dereferences them, which is sound
     * only because the tick handler is registered after both bindings.
     */
    public static class_304 toggleCamKey;
    public static class_304 gridKey;

    /**
     * Raw key and button states from the previous tick, used to fire on the up-to-down transition
     * only. They are reset to false whenever polling is skipped, so a key still held when polling
     * resumes counts as a fresh press.
     */
    private boolean prevPeriodDown = false;
    private boolean prevCommaDown = false;
    private boolean prevRightDown = false;

    /**
     * Read and cleared by the JOIN handler, so one set flag reopens the monitor on one connection
     * only; if the module is disabled at that join, the flag stays pending for a later join.
     */
    public static boolean reopenMonitorAfterTp = false;
    /**
     * Set by /monitor and consumed on the next tick by onTick, which clears it whether or not the
     * monitor could open.
     */
    public static boolean openMonitorNextTick = false;

    public static final String LOCKED_TEXT = "Zablokowane poza streamem";

    private SpectatorModule() {}

    @Override public String id()          { return "spectator"; }
    @Override public String displayName() { return "SpectHand"; }
    @Override public String description() {
        return "Kamery i podgl\u0105d 1. osoby: /vcam (klawisz X), siatka perspektyw (J), "
                + "stawiane kamery (/kamery), monitor (/monitor). /vcam tylko MOD/ADMIN; "
                + "streamer tylko podczas transmisji; w singlu wszystko.";
    }
    @Override public String conflictingModId() { return "spectatorhands"; }

    /** Czy jestesmy na serwerze (nie w singlu)? W singlu funkcja jest bez ograniczen. */
    private static boolean onServer() {
        // No current server entry counts as singleplayer, which the permission gates let through.
        return class_310.method_1551().method_1558() != null;
    }

    /** Wlaczony przy MOD/ADMIN, streamerze lub w singlu. */
    @Override protected boolean permissionsOk() {
        // Singleplayer always passes. On a server, the streamer flag alone is enough here even
        // when not live; live status only narrows previewsAllowed.
        if (!onServer()) return true;
        return Permissions.modAllowed() || Permissions.streamer;
    }
    @Override public Rank requiredRank() { return Rank.MOD_OR_STREAMER; }

    /** Pelny dostep do wszystkich funkcji (/vcam po nicku) - MOD/ADMIN lub singl.
     *  Streamer NIE ma dostepu do /vcam. */
    public boolean hasFullAccess() {
        // The conflict check comes first, so it overrides even singleplayer: singleplayer with the
        // conflict flag set yields false.
        if (conflict) return false;
        if (!onServer()) return true;
        return Permissions.modAllowed();
    }

    /** Podgladanie perspektyw (siatka) - MOD/ADMIN, singl
     *  albo streamer podczas transmisji. */
    public boolean previewsAllowed() {
        if (conflict) return false;
        // Example: a streamer on a server who is not MOD/ADMIN gets false from hasFullAccess, then
        // true only while Streamer.localLive() is true.
        if (hasFullAccess()) return true;
        return Permissions.streamer && Streamer.localLive();
    }

    /**
     * Same as full access, so on a server a streamer without MOD/ADMIN never gets /vcam, the X key
     * or the nick overlay.
     */
    public boolean vcamAllowed() {
        return hasFullAccess();
    }

    @Override
    public OMenuButton oMenuButton() {
        // The screen shown at click time is handed to the help screen, which lets it return there.
        return new OMenuButton("Kamery \u2014 jak uzywac", () -> {
            class_310 mc = class_310.method_1551();
            mc.method_1507(new CameraHelpScreen(mc.field_1755));
        });
    }

    @Override
    public void onClientInit() {
        LOGGER.info("SpectHand module loaded (gate: MOD/ADMIN full, streamer gated on live, singleplayer open)");

        // Renderer registration and polling start run once, unconditionally, before any permission
        // is known.
        CameraWorldRenderer.register();
        CameraSync.startPolling();

        // Chat and non-overlay game messages go to ChatOverlay whether or not the module is
        // enabled; overlay game messages are skipped.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) ->
            ChatOverlay.addMessage(message)
        );
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!overlay) ChatOverlay.addMessage(message);
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (!isEnabled()) return;
            if (reopenMonitorAfterTp) {
                reopenMonitorAfterTp = false;
                // Deferred onto the client thread, and the player is checked again there because
                // it may not exist yet when the task runs.
                client.execute(() -> {
                    if (client.field_1724 != null) client.method_1507(new CameraMonitorScreen());
                });
            }
        });

        // Keyboard bindings with X as the default key here and J for the grid below; players can
        // rebind them.
        toggleCamKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.extremeplus.spectator.toggle_cam",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_X,
            "category.extremeplus.spectator"
        ));

        gridKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.extremeplus.spectator.camera_grid",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_J,
            "category.extremeplus.spectator"
        ));

        // Registered after both bindings so onTick never sees them null.
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        HudElementRegistry.addLast(class_2960.method_60655("extremeplus", "spectator_nick_overlay"), (drawContext, tickCounter) -> {
            // Drawn only for users who may use /vcam, and only while a locked player is watched
            // with the nick display on.
            if (!vcamAllowed()) return;
            if (CamFeature.isWatchingLocked() && CamFeature.isShowingNick()) {
                class_742 lp = CamFeature.getLockedPlayer();
                if (lp == null) return;
                class_310 mc = class_310.method_1551();
                if (mc.field_1772 == null) return;

                String title = "Perspektywa";
                String nick = lp.method_7334().getName();
                int margin = 4;
                int screenW = mc.method_22683().method_4486();

                // Each line is right-aligned on its own: x = window width − text width − margin,
                // e.g. width 320 and a 40-pixel nick give x = 276.
                int titleX = screenW - mc.field_1772.method_1727(title) - margin;
                int nickX  = screenW - mc.field_1772.method_1727(nick)  - margin;
                // One pixel of spacing is added to the font's line height, so the nick sits
                // directly under the title, starting at y = 4 + lineH.
                int lineH = mc.field_1772.field_2000 + 1;
                int titleY = margin;
                int nickY  = titleY + lineH;

                // Opaque grey title and opaque white nick, both with shadow.
                drawContext.method_51439(mc.field_1772, class_2561.method_43470(title), titleX, titleY, 0xFFAAAAAA, true);
                drawContext.method_51439(mc.field_1772, class_2561.method_43470(nick),  nickX,  nickY,  0xFFFFFFFF, true);
            }
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> {

            // The argument is a single word, so nicks with spaces cannot be typed; suggestions
            // list every other player in the loaded world plus "off".
            dispatcher.register(ClientCommandManager.literal("vcam")
                .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        class_310 mc = ctx.getSource().getClient();
                        if (mc.field_1687 != null) {
                            for (class_742 p : mc.field_1687.method_18456()) {
                                if (p != mc.field_1724) {
                                    builder.suggest(p.method_7334().getName());
                                }
                            }
                        }
                        builder.suggest("off");
                        return builder.buildFuture();
                    })
                    .executes(ctx -> {
                        if (!vcamGate(ctx.getSource())) return 0;
                        String nick = StringArgumentType.getString(ctx, "nick");
                        // "off" is not special-cased here; it goes to setCam like any nick.
                        CamFeature.setCam(ctx.getSource().getClient(), nick);
                        return 1;
                    })
                )
                .executes(ctx -> {
                    if (!vcamGate(ctx.getSource())) return 0;
                    class_310 mc = ctx.getSource().getClient();
                    // Bare /vcam toggles only when a player is already locked; otherwise it prints
                    // usage. It returns 1 either way, as both are handled outcomes.
                    if (CamFeature.getLockedPlayer() != null) {
                        CamFeature.toggle(mc);
                    } else {
                        ctx.getSource().sendFeedback(class_2561.method_43470("Uzycie: /vcam <nick> | /vcam off").method_27692(class_124.field_1061));
                    }
                    return 1;
                })
            );

            dispatcher.register(ClientCommandManager.literal("camnick")
                .executes(ctx -> {
                    if (!vcamGate(ctx.getSource())) return 0;
                    // Flips the flag that the HUD overlay checks through CamFeature.isShowingNick.
                    CamFeature.toggleNickOverlay(ctx.getSource().getClient());
                    return 1;
                })
            );

            // ==========================================
            // /kamery
            // ==========================================
            dispatcher.register(ClientCommandManager.literal("kamery")
                .then(ClientCommandManager.literal("off")
                    .executes(ctx -> {
                        // The /kamery and /monitor commands use gate, the module-enabled check,
                        // rather than vcamGate, so they are not limited to MOD/ADMIN.
                        if (!gate(ctx.getSource())) return 0;
                        CameraManager.deactivate(ctx.getSource().getClient());
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("clear")
                    .executes(ctx -> {
                        if (!gate(ctx.getSource())) return 0;
                        CameraManager.clear();
                        // Clearing also forgets the last loaded preset position, so nothing refers
                        // to the removed cameras.
                        CameraPresetManager.clearLastLoadedPos();
                        ctx.getSource().sendFeedback(class_2561.method_43470("Wszystkie kamery usuniete.").method_27692(class_124.field_1054));
                        return 1;
                    })
                )
                .then(ClientCommandManager.literal("zapisz")
                    .then(ClientCommandManager.argument("nazwa", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            return savePreset(ctx.getSource(), StringArgumentType.getString(ctx, "nazwa"));
                        })
                    )
                    .executes(ctx -> {
                        if (!gate(ctx.getSource())) return 0;
                        // Default name numbers after the current preset count, e.g. with 2 saved
                        // presets it becomes "Zestaw 3".
                        return savePreset(ctx.getSource(), "Zestaw " + (CameraPresetManager.count() + 1));
                    })
                )
                .executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    CameraManager.activate(ctx.getSource().getClient());
                    return 1;
                })
            );

            // ==========================================
            // /monitor - jawne wejscie do monitora
            // ==========================================
            dispatcher.register(ClientCommandManager.literal("monitor")
                .executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    // Opening is left to onTick, which opens the monitor only if no other screen
                    // is showing on that tick.
                    openMonitorNextTick = true;
                    return 1;
                })
            );
        });
    }

    /**
     * Returns 0 with an error message when no cameras are placed; otherwise saves and reports the
     * camera count, read after saving.
     */
    private int savePreset(FabricClientCommandSource source, String name) {
        if (CameraManager.count() == 0) {
            source.sendFeedback(class_2561.method_43470("Brak postawionych kamer do zapisania!").method_27692(class_124.field_1061));
            return 0;
        } else {
            CameraPresetManager.save(name);
            source.sendFeedback(class_2561.method_43470("Zapisano " + CameraManager.count() + " kamer jako \"" + name + "\"").method_27692(class_124.field_1060));
            return 1;
        }
    }

    private void onTick(class_310 client) {
        // Nothing else in onTick runs while disabled, so camera state is neither ticked nor reset
        // here.
        if (!isEnabled()) {
            // Presses without access are dropped, so they do not fire in a burst once access comes.
            while (toggleCamKey.method_1436()) {}
            while (gridKey.method_1436()) {}
            return;
        }

        // Runs every enabled tick, before any key handling, so toggles below act on freshly ticked
        // state.
        CamFeature.tick(client);

        // Idle counting advances only while neither camera screen is open; the grid also refreshes
        // or clears preview targets each tick according to previewsAllowed.
        if (client.field_1755 instanceof CameraGridScreen) {
            // siatka pokazuje podglady perspektyw tylko przy uprawnieniach do podgladu
            if (previewsAllowed()) MultiViewRenderer.updateTargets(client);
            else MultiViewRenderer.clearTargets();
            MultiViewRenderer.resetIdle();
        } else if (client.field_1755 instanceof CameraMonitorScreen) {
            MultiViewRenderer.resetIdle();
        } else {
            MultiViewRenderer.tickIdle();
        }

        if (CameraManager.isActive() && client.field_1724 != null) {
            // Called every tick while cameras are active and a player exists.
            CameraManager.ensureItems(client);
        }

        // Every queued press is consumed even when /vcam is refused, so refused presses are not
        // kept for later.
        while (toggleCamKey.method_1436()) {
            if (vcamAllowed()) CamFeature.toggle(client);
        }
        // brak uprawnien do /vcam, a kamera wciaz sledzi gracza - wylacz
        if (!vcamAllowed() && CamFeature.isWatchingLocked()) CamFeature.reset(client, false);

        // One iteration per queued press. When an open grid or monitor has an expanded view, the
        // press only collapses it; otherwise the press closes the screen. With no camera screen
        // open, the press opens the grid, with the higher open click.
        while (gridKey.method_1436()) {
            if (client.field_1755 instanceof CameraGridScreen cgs) {
                // continue moves on to the next queued press, so two quick presses collapse the
                // view and then close the screen.
                if (cgs.collapseIfExpanded()) { playUiClick(client, false); continue; }
                playUiClick(client, false);
                client.method_1507(null);
            } else if (client.field_1755 instanceof CameraMonitorScreen cms) {
                if (cms.collapseIfExpanded()) { playUiClick(client, false); continue; }
                playUiClick(client, false);
                client.method_1507(null);
            } else {
                // brak otwartego ekranu kamer - otworz siatke perspektyw
                playUiClick(client, true);
                client.method_1507(new CameraGridScreen());
            }
        }

        // /monitor: otwarcie monitora na nastepnym ticku, tylko gdy nie ma innego ekranu
        if (openMonitorNextTick) {
            openMonitorNextTick = false;
            if (client.field_1755 == null) {
                client.method_1507(new CameraMonitorScreen());
            }
        }

        // Polled directly from the window rather than through bindings, and only while a player is
        // locked; period steps +1, comma −1, and both can fire in the same tick.
        if (client.method_22683() != null && CamFeature.isWatchingLocked()) {
            long win = client.method_22683().method_4490();
            boolean periodNow = class_3675.method_15987(win, GLFW.GLFW_KEY_PERIOD);
            boolean commaNow = class_3675.method_15987(win, GLFW.GLFW_KEY_COMMA);
            if (periodNow && !prevPeriodDown) CamFeature.cyclePlayer(client, +1);
            if (commaNow && !prevCommaDown) CamFeature.cyclePlayer(client, -1);
            prevPeriodDown = periodNow;
            prevCommaDown = commaNow;
        } else {
            prevPeriodDown = false;
            prevCommaDown = false;
        }

        // Prawy klik (tylko w momencie wcisniecia) przekazywany do CameraManager.
        if (CameraManager.isActive() && client.field_1755 == null && client.field_1724 != null && client.method_22683() != null) {
            long win = client.method_22683().method_4490();
            boolean rightNow = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
            if (rightNow && !prevRightDown) {
                CameraManager.handleRightClick(client);
            }
            prevRightDown = rightNow;
        } else {
            prevRightDown = false;
        }
    }

    /** Bramka komend kamer: modul musi byc wlaczony, inaczej komunikat z przyczyna. */
    private static boolean gate(FabricClientCommandSource source) {
        // Feedback gives one reason, in priority order: the conflict first, then a server with no
        // permission connection, otherwise missing rank. Singleplayer without a conflict falls
        // through to the rank message.
        if (INSTANCE.isEnabled()) return true;
        if (INSTANCE.conflict) {
            source.sendFeedback(class_2561.method_43470("[Extreme Plus] SpectHand: konflikt - usun osobny mod 'spectatorhands' z folderu mods.").method_27692(class_124.field_1061));
        } else if (onServer() && !Permissions.isActive()) {
            source.sendFeedback(class_2561.method_43470("[Extreme Plus] SpectHand: brak polaczenia z serwerem uprawnien.").method_27692(class_124.field_1061));
        } else {
            source.sendFeedback(class_2561.method_43470("[Extreme Plus] SpectHand: dostepne dla rangi MOD/ADMIN lub streamera.").method_27692(class_124.field_1061));
        }
        return false;
    }

    /** Bramka /vcam (podglad 1. osoby wybranego nicku): streamer dostaje osobny
     *  komunikat, reszta - jak brak rangi. */
    private static boolean vcamGate(FabricClientCommandSource source) {
        // The streamer-specific message needs a server, an active permission connection and the
        // streamer flag; if the permission connection is down, the connection message is shown
        // instead.
        if (INSTANCE.vcamAllowed()) return true;
        if (INSTANCE.conflict) {
            source.sendFeedback(class_2561.method_43470("[Extreme Plus] SpectHand: konflikt - usun osobny mod 'spectatorhands' z folderu mods.").method_27692(class_124.field_1061));
        } else if (onServer() && Permissions.isActive() && Permissions.streamer) {
            source.sendFeedback(class_2561.method_43470("[Extreme Plus] /vcam (podglad 1. osoby) jest dostepne tylko dla MOD/ADMIN, nie dla streamera.").method_27692(class_124.field_1061));
        } else if (onServer() && !Permissions.isActive()) {
            source.sendFeedback(class_2561.method_43470("[Extreme Plus] SpectHand: brak polaczenia z serwerem uprawnien.").method_27692(class_124.field_1061));
        } else {
            source.sendFeedback(class_2561.method_43470("[Extreme Plus] /vcam dostepne tylko dla rangi MOD/ADMIN.").method_27692(class_124.field_1061));
        }
        return false;
    }

    /** Klik UI modu: open - wyzszy ton (1.2), close - nizszy (0.9). */
    public static void playUiClick(class_310 client, boolean on) {
        // Nothing plays when method_1483 returns null.
        if (client.method_1483() == null) return;
        client.method_1483().method_4873(class_1109.method_4758(
                on ? class_3417.field_15217
                        : class_3417.field_15116,
                on ? 1.2f : 0.9f));
    }
}
