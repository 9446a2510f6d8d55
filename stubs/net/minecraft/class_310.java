// Stand-in for Minecraft's class_310: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Client state kept as plain public fields with fixed defaults; tasks wait in a queue until
 * method_1574 runs them, and each screen change is printed to the console instead of drawn.
 */
public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_636 field_1761 = new class_636();
    public class_437 field_1755;
    public class_327 field_1772 = new class_327();
    public class_315 field_1690 = new class_315();
    public class_329 field_1705 = new class_329(this);
    public class_761 field_1769 = new class_761(this);
    public class_309 field_1774 = new class_309(this);
    public class_312 field_1729 = new class_312(this);
    public File field_1697 = new File(".");
    public class_276 field_1689;
    public class_320 session = new class_320("Tester", java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Tester".getBytes()));
    public class_1041 window = new class_1041();
    public class_1144 soundManager = new class_1144();
    public class_4599 bufferBuilders = new class_4599();
    public class_1060 textureManager = new class_1060();
    public class_898 entityRenderDispatcher = new class_898();
    public class_5599 entityModels = new class_5599();
    public class_642 currentServer;
    public class_1297 cameraEntity;
    public boolean singleplayer;
    public boolean running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        // Always queues, even on the calling tick thread, where the real client's executor can run
        // the task at once.
        tasks.add(task);
    }

    // Runs the tasks queued so far (not those they queue) on the calling tick thread.
    public void method_1574() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r != null) r.run();
        }
    }

    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        if (screen != null) class_304.method_1437();
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
        if (screen != old) standin.Game.print("[screen] " + (screen == null ? "(none)" : screen.method_25440().getString()));
    }

    // Leaves the world: DISCONNECT, then no world, player or server, then the given screen.
    public void disconnect(class_437 next) {
        class_634 handler = method_1562();
        if (handler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        field_1724 = null;
        field_1687 = null;
        currentServer = null;
        cameraEntity = null;
        method_1507(next);
    }

    public class_642 method_1558() {
        return currentServer;
    }

    public boolean method_1496() {
        return singleplayer;
    }

    public boolean method_1542() {
        return singleplayer;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public void method_1592() {
        running = false;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_1297 method_1560() {
        return cameraEntity != null ? cameraEntity : field_1724;
    }

    public class_276 method_1522() {
        return field_1689;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    public class_5599 method_31974() {
        return entityModels;
    }

    public boolean method_27022(class_1297 entity) {
        // Fixed false here, so no entity gets an outline; the real client returns true for glowing
        // entities.
        return false;
    }
}
