// Stand-in for the Fabric API and loader's HudElementRegistry: only the members this mod uses, written from how it calls them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = Collections.synchronizedMap(new LinkedHashMap<>());

    private HudElementRegistry() {}

    public static void addLast(class_2960 id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static Collection<HudElement> getElements() {
        synchronized (ELEMENTS) {
            return java.util.List.copyOf(ELEMENTS.values());
        }
    }
}
