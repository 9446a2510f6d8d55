// Stand-in for Minecraft and the Fabric loader: starts the mod as they do and drives it from console lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import org.lwjgl.glfw.GLFW;

public final class Game {
    private static PrintStream out = System.out;
    /**
     * The tick counter ignores its argument and always reports 1.0f, unlike Minecraft's counter,
     * which gives how far the current tick has progressed, so anything drawn with it here is
     * placed as if at the end of a tick.
     */
    private static final class_9779 TICK_COUNTER = runsNormally -> 1.0f;
    private final class_310 client;

    private Game(class_310 client) {
        this.client = client;
    }

    public static void print(String line) {
        out.println(line);
    }

    public static void main(String[] args) throws Exception {
        // <runDir> [--mic <file.wav>]: the WAV file stands in for the microphone
        if (args.length > 2 && args[1].equals("--mic")) standin.devices.WavMicrophone.use(Path.of(args[2]));
        Game game = boot(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (game.client.running && (line = in.readLine()) != null) game.run(line);
        System.exit(0);
    }

    public static Game boot(Path runDir, PrintStream console) throws Exception {
        out = console;
        JsonObject mod;
        try (var r = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        FabricLoader.Settable loader = FabricLoader.Settable.INSTANCE;
        loader.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
        // The Minecraft version is fixed here, whereas the real Fabric loader reports the version
        // of the game it actually launched.
        loader.addMod("minecraft", "1.21.8");
        loader.setConfigDir(Files.createDirectories(runDir.resolve("config")));
        // This always reports a development environment, whereas Fabric reports one only when the
        // game runs from a development setup, so code that checks it takes its development path
        // here.
        loader.setDevelopmentEnvironment(true);

        class_310 client = class_310.method_1551();
        client.field_1697 = runDir.toFile();
        client.window.handle = openWindow(client.window.method_4480(), client.window.method_4507());
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        standin.devices.Speakers.open(runDir);
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandInternals.setActiveDispatcher(dispatcher);
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new net.minecraft.class_7157() {});
        client.method_1507(new class_442());
        return new Game(client);
    }

    // A headless GLFW window (GLFW's null platform), so code that polls GLFW with its handle gets answers.
    private static long openWindow(int width, int height) {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) return 1L;
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        return handle != 0L ? handle : 1L;
    }

    public void run(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        int ticks = 1;
        int key = -1;
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(arg);
                case "leave" -> leave();
                case "player" -> player(arg);
                case "chat" -> chat(arg);
                case "say" -> say(arg);
                case "key" -> key = press(arg);
                case "use" -> key = use();
                case "tick" -> ticks = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                case "screen" -> screen();
                case "click" -> click(arg);
                case "type" -> arg.codePoints().forEach(c -> client.field_1774.method_1457(client.window.handle, c, 0));
                case "scroll" -> client.field_1729.method_1598(client.window.handle, 0, Double.parseDouble(arg));
                case "esc" -> {
                    client.field_1774.method_1466(client.window.handle, GLFW.GLFW_KEY_ESCAPE, 0, 1, 0);
                    client.field_1774.method_1466(client.window.handle, GLFW.GLFW_KEY_ESCAPE, 0, 0, 0);
                }
                case "hud" -> hud();
                case "world" -> world();
                case "quit" -> client.method_1592();
                default -> print("? unknown line: " + line.trim());
            }
            for (int i = 0; i < ticks; i++) tick();
        } catch (Throwable t) {
            print("! " + t);
        } finally {
            if (key >= 1000) client.field_1729.method_1601(client.window.handle, key - 1000, 0, 0);
            else if (key >= 0) client.field_1774.method_1466(client.window.handle, key, 0, 0, 0);
        }
    }

    public class_310 client() {
        return client;
    }

    private void tick() {
        client.method_1574();
        if (client.field_1755 != null) client.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.method_1574();
    }

    private static UUID offlineUuid(String nick) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
    }

    private void join(String arg) {
        if (client.field_1687 != null) leave();
        String[] a = arg.split("\\s+");
        String nick = a.length > 1 ? a[1] : "Tester";
        GameProfile profile = new GameProfile(offlineUuid(nick), nick);
        client.session = new net.minecraft.class_320(nick, profile.getId());
        client.currentServer = new class_642("Minecraft Server", a[0], class_642.class_8678.field_45610);
        class_634 handler = new class_634(new class_2535());
        class_638 world = new class_638();
        class_746 player = new class_746(world, profile, handler);
        player.method_5814(0.5, 64, 0.5);
        world.players.add(player);
        handler.playerList.put(profile.getId(), new class_640(profile));
        client.field_1687 = world;
        client.field_1724 = player;
        client.method_1507(null);
        print("[join] " + a[0] + " as " + nick);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, client);
    }

    private void leave() {
        class_634 handler = client.method_1562();
        if (handler == null) {
            print("? not connected");
            return;
        }
        handler.method_48296().open = false;
        print("[disconnect] Disconnected");
        client.disconnect(new class_442());
    }

    private void player(String arg) {
        class_634 handler = client.method_1562();
        if (handler == null) {
            print("? not connected");
            return;
        }
        String[] a = arg.split("\\s+");
        GameProfile profile = new GameProfile(offlineUuid(a[0]), a[0]);
        class_742 other = new class_742(client.field_1687, profile);
        if (a.length >= 4) {
            other.method_5814(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
        } else {
            other.method_5814(client.field_1724.method_23317() + 2, client.field_1724.method_23318(), client.field_1724.method_23321());
        }
        client.field_1687.players.add(other);
        handler.playerList.put(profile.getId(), new class_640(profile));
    }

    private void chat(String text) {
        class_2561 message = class_2561.method_43470(text);
        client.field_1705.method_1743().method_1812(message);
        net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
    }

    private void say(String text) {
        class_408 chat = new class_408("");
        chat.method_25423(client, client.window.method_4486(), client.window.method_4502());
        chat.method_44056(text, true);
    }

    // Presses a key (GLFW name, e.g. O, F10, TAB, ESCAPE, or MOUSE1..MOUSE8); returns what to release after the tick.
    private int press(String name) throws IllegalAccessException {
        String n = name.trim().toUpperCase();
        if (n.startsWith("MOUSE")) {
            int button = Integer.parseInt(n.substring(5)) - 1;
            client.field_1729.method_1601(client.window.handle, button, 1, 0);
            return 1000 + button;
        }
        n = switch (n) {
            case "ESC" -> "ESCAPE";
            case "RETURN" -> "ENTER";
            case "CTRL" -> "LEFT_CONTROL";
            case "SHIFT" -> "LEFT_SHIFT";
            case "ALT" -> "LEFT_ALT";
            default -> n;
        };
        int code;
        try {
            code = GLFW.class.getField("GLFW_KEY_" + n).getInt(null);
        } catch (NoSuchFieldException e) {
            print("? unknown key: " + name.trim());
            return -1;
        }
        client.field_1774.method_1466(client.window.handle, code, 0, 1, 0);
        return code;
    }

    // Right-click: the use key is down for the tick; the nearest player hit by the look ray within 3 blocks (the
    // crosshair) goes through the interaction manager, and the held item is used if nothing took the click.
    private int use() throws IllegalAccessException {
        class_746 me = client.field_1724;
        if (me == null) {
            print("? not connected");
            return -1;
        }
        net.minecraft.class_243 eye = me.method_33571(), end = eye.method_1019(me.method_5720().method_1021(3.0)), at = null;
        class_742 target = null;
        for (class_742 p : client.field_1687.players) {
            net.minecraft.class_243 hit = p == me ? null : p.method_5829().method_992(eye, end).orElse(null);
            if (hit != null && (at == null || eye.method_1022(hit) < eye.method_1022(at))) { target = p; at = hit; }
        }
        int key = press("MOUSE2");
        if (target == null || client.field_1761.method_2917(me, target, new net.minecraft.class_3966(target, at), class_1268.field_5808)
                == net.minecraft.class_1269.field_5811) UseItemCallback.EVENT.invoker().interact(me, client.field_1687, class_1268.field_5808);
        return key;
    }

    private List<class_339> widgets(class_437 screen) {
        return new ArrayList<>(Screens.getButtons(screen));
    }

    private void screen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            print("== (no screen)");
            return;
        }
        class_332 context = new class_332(client.window.method_4486(), client.window.method_4502());
        screen.method_47413(context, -1, -1, 1.0f);
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, -1, -1, 1.0f);
        List<class_339> widgets = widgets(screen);
        List<String> labels = widgets.stream().map(b -> b.method_25369().getString()).toList();
        print("== " + screen.method_25440().getString());
        for (String s : context.drawnTexts) if (!labels.contains(s)) print("  " + s);
        for (int i = 0; i < widgets.size(); i++) {
            class_339 b = widgets.get(i);
            String text = b instanceof class_342 field ? " = \"" + field.method_1882() + "\"" : "";
            print("  [" + i + "] " + labels.get(i) + text + (b.field_22763 ? "" : " (inactive)")
                    + (b.field_22764 ? "" : " (hidden)") + (b.method_25370() ? " *" : ""));
        }
    }

    private void click(String which) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            print("? no screen");
            return;
        }
        List<class_339> widgets = widgets(screen);
        List<class_339> byUse = widgets.stream()
                .sorted(Comparator.comparing((class_339 b) -> !(b.field_22763 && b.field_22764))).toList();
        class_339 target = null;
        if (which.matches("\\d+") && Integer.parseInt(which) < widgets.size()) target = widgets.get(Integer.parseInt(which));
        for (class_339 b : byUse) if (target == null && b.method_25369().getString().equals(which)) target = b;
        for (class_339 b : byUse) {
            if (target == null && b.method_25369().getString().toLowerCase().contains(which.toLowerCase())) target = b;
        }
        if (target == null || !target.field_22763 || !target.field_22764) {
            print("? " + (target == null ? "no widget" : target.field_22764 ? "inactive" : "not visible") + ": " + which);
            return;
        }
        double scale = (double) client.window.method_4480() / client.window.method_4486();
        client.field_1729.method_1600(client.window.handle, (target.method_46426() + target.method_25368() / 2.0) * scale,
                (target.method_46427() + target.method_25364() / 2.0) * scale);
        client.field_1729.method_1601(client.window.handle, 0, 1, 0);
        client.field_1729.method_1601(client.window.handle, 0, 0, 0);
    }

    private void hud() {
        class_332 context = new class_332(client.window.method_4486(), client.window.method_4502());
        client.field_1705.method_1740().method_1796(context);
        for (HudElement element : HudElementRegistry.getElements()) element.render(context, TICK_COUNTER);
        HudRenderCallback.EVENT.invoker().onHudRender(context, TICK_COUNTER);
        print("== HUD");
        for (String s : context.drawnTexts) print("  " + s);
    }

    private void world() {
        if (client.field_1724 == null) {
            print("? not connected");
            return;
        }
        class_4184 camera = new class_4184();
        camera.method_19321(client.field_1687, client.method_1560(), false, false, 1.0f);
        class_4587 matrices = new class_4587();
        client.field_1772.drawnTexts.clear();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
            public class_4184 camera() { return camera; }
            public class_4587 matrixStack() { return matrices; }
            public class_4597 consumers() { return client.method_22940().method_23000(); }
            public class_9779 tickCounter() { return TICK_COUNTER; }
        });
        print("== world");
        for (String s : client.field_1772.drawnTexts) print("  " + s);
    }
}
