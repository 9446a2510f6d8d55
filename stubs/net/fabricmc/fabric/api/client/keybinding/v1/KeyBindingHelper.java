// Stand-in for the Fabric API and loader's KeyBindingHelper: only the members this mod uses, written from how it calls them.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Duplicates are accepted; Fabric API throws instead.
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    public static List<class_304> getRegistered() {
        return REGISTERED;
    }
}
