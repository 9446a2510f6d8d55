/*
 * Client entry point that wires the mod's input handling. It first loads the config, then
 * registers a menu key binding that defaults to F10 and a tick handler. It also registers the
 * client commands /i, /tphi, /playerinfo, /eap and /eaplus. Commands and key presses both check
 * Eap.enabled() and either open screens or print a red refusal. Command-triggered screens are
 * passed to SyriRiaCommands.queueOpen and opened at the end of a client tick. Each tick, onTick
 * watches the raw TAB key to open or close the SyriRiaScreen overlay.
 */
package dev.syriria;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFW;

/**
 * Keybind menu ustawien, customowy tablist pod TAB oraz komendy
 * /i NICK, /tphi NICK i /playerinfo NICK (informacje o graczu).
 */
public class SyriRiaClient implements ClientModInitializer {

    /**
     * This holds the TAB state from the previous tick, so onTick reacts only to the moment the key
     * goes down.
     */
    private boolean tabPrev = false;
    private class_304 openMenuKey; // domyslnie F10

    @Override
    public void onInitializeClient() {
        // Loading the config early creates syriria.json with defaults if it does not exist yet.
        SyriRiaConfig.get();
        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.extremeadminplus.openmenu",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_F10, "category.extremeadminplus"));
        // onTick runs once per client tick and handles both TAB and the menu key.
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> {
            // All three names share one argument tree and one handler, so /i, /tphi and
            // /playerinfo behave the same.
            registerInfoCommand(dispatcher, "i");
            registerInfoCommand(dispatcher, "tphi");
            registerInfoCommand(dispatcher, "playerinfo");
            // /eap i /eaplus - otwiera ustawienia moda
            dispatcher.register(ClientCommandManager.literal("eap")
                    .executes(ctx -> {
                        // When admin features are disabled, a chat notice is printed and 0 is
                        // returned, so the command counts as failed.
                        if (!Eap.enabled()) return eapDenied();
                        // The screen is queued, not set here. The SyriRiaCommands ticker opens it
                        // at the end of the client tick.
                        SyriRiaCommands.queueOpen(new SettingsScreen());
                        return 1;
                    }));
            dispatcher.register(ClientCommandManager.literal("eaplus")
                    .executes(ctx -> {
                        if (!Eap.enabled()) return eapDenied();
                        SyriRiaCommands.queueOpen(new SettingsScreen());
                        return 1;
                    }));
        });
    }

    private static int eapDenied() {
        class_310 mc = class_310.method_1551();
        // The chat message is skipped when field_1705 is null. The command still returns 0.
        if (mc.field_1705 != null) {
            mc.field_1705.method_1743().method_1812(class_2561
                    .method_43470("[Extreme Plus] Nie masz dostepu do funkcji admina.").method_27692(class_124.field_1061));
        }
        return 0;
    }

    private void registerInfoCommand(CommandDispatcher<FabricClientCommandSource> dispatcher, String name) {
        dispatcher.register(ClientCommandManager.literal(name)
                .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            class_310 mc = class_310.method_1551();
                            // With no player or connection there is nothing to list, so an empty
                            // suggestion set is returned.
                            if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
                                String remaining = builder.getRemaining().toLowerCase();
                                for (class_640 info : mc.field_1724.field_3944.method_2880()) {
                                    String resolved = NameResolver.resolve(info);
                                    // Entries whose name resolves to null or an empty string are
                                    // never suggested.
                                    if (resolved != null && !resolved.isEmpty()
                                            && (remaining.isEmpty() || resolved.toLowerCase().startsWith(remaining))) {
                                        builder.suggest(resolved);
                                    }
                                }
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                    // StringArgumentType.word() accepts only one token, so the nick never contains
                    // spaces.
                    String nick = StringArgumentType.getString(ctx, "nick").trim();
                    return openInfoForNick(nick);
                })));
    }

    private int openInfoForNick(String nick) {
        // The access check comes first, so a denied user sees only the red notice and not the grey
        // echo.
        if (!Eap.enabled()) return eapDenied();
        class_310 mc = class_310.method_1551();
        // szary wpis w czacie z dokladnie wpisanym nickiem - ulatwia wylapanie literowek
        if (mc.field_1705 != null) {
            // The nick is wrapped in quotes so stray characters are visible.
            mc.field_1705.method_1743().method_1812(class_2561
                    .method_43470("[Extreme Plus] /i '" + nick + "'").method_27692(class_124.field_1080));
        }
        // This returns 0 after the echo has been printed, and nothing is opened.
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return 0;
        class_640 match = null;
        // First pass: the resolved display name is compared, ignoring case. A resolved-name match
        // on any entry wins over a profile-name match on another entry.
        for (class_640 info : mc.field_1724.field_3944.method_2880()) {
            String resolved = NameResolver.resolve(info);
            if (resolved != null && resolved.equalsIgnoreCase(nick)) { match = info; break; }
        }
        if (match == null) {
            // Second pass, only when the first found nothing: the profile name is compared,
            // ignoring case.
            for (class_640 info : mc.field_1724.field_3944.method_2880()) {
                if (info.method_2966().getName().equalsIgnoreCase(nick)) { match = info; break; }
            }
        }
        // If no entry matches, the nick-string constructor is used, so a screen opens even for
        // players not in the list.
        SyriRiaCommands.queueOpen(match != null ? new PlayerInfoScreen(match) : new PlayerInfoScreen(nick));
        return 1;
    }

    private void onTick(class_310 client) {
        // With no window there is no key state to read. Resetting tabPrev means a TAB already held
        // when the window appears is treated as a new press.
        if (client.method_22683() == null) { tabPrev = false; return; }

        // Tab reaguje tylko na moment wcisniecia: zamyka nasz ekran
        // albo otwiera customowy tablist, gdy zaden ekran nie jest otwarty.
        long handle = client.method_22683().method_4490();
        // The raw GLFW key state is polled every tick, regardless of any key binding.
        boolean tabNow = GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_TAB) == GLFW.GLFW_PRESS;
        // This fires only on the rising edge, so holding TAB opens or closes the overlay once.
        if (tabNow && !tabPrev) {
            // TAB closes the overlay when it is the current screen. Otherwise it opens only when
            // no screen is shown, a player exists, admin access is on and customTab is enabled.
            if (client.field_1755 instanceof SyriRiaScreen tph) {
                tph.method_25419();
            } else if (client.field_1755 == null && client.field_1724 != null
                    && Eap.enabled() && SyriRiaConfig.get().customTab) {
                client.method_1507(new SyriRiaScreen());
            }
        }
        // tabPrev is updated after handling, so the next tick compares against this tick's state.
        tabPrev = tabNow;

        if (openMenuKey != null) {
            // This loop drains every queued press. When access is denied the presses are still
            // consumed, but no screen opens.
            while (openMenuKey.method_1436()) {
                if (Eap.enabled()) client.method_1507(new SettingsScreen());
            }
        }
    }
}
