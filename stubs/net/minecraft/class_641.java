// Stand-in for Minecraft's class_641: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_641 {
    private static final List<class_642> saved = new ArrayList<>();
    private final class_310 client;
    private final List<class_642> servers = new ArrayList<>();

    public class_641(class_310 client) {
        this.client = client;
    }

    /**
     * Copies a static list shared by all instances; the game reads the servers file from disk.
     */
    public void method_2981() {
        synchronized (saved) {
            servers.clear();
            servers.addAll(saved);
        }
    }

    public void method_2987() {
        synchronized (saved) {
            saved.clear();
            saved.addAll(servers);
        }
    }

    public int method_2984() {
        return servers.size();
    }

    public class_642 method_2982(int index) {
        return servers.get(index);
    }

    public void method_2983(class_642 server) {
        servers.remove(server);
    }

    public void method_2988(class_642 server, boolean hidden) {
        servers.add(server);
    }

    public void method_2985(int a, int b) {
        class_642 s = servers.get(a);
        servers.set(a, servers.get(b));
        servers.set(b, s);
    }
}
