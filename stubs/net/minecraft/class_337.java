// Stand-in for Minecraft's class_337: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// The real game gets anc$getEvents from BossHealthOverlayAccessor's accessor mixin; the stand-in implements it directly.
public class class_337 implements com.rentelin.nametagmod.mixin.BossHealthOverlayAccessor {
    private final class_310 client;
    final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();

    public class_337(class_310 client) {
        this.client = client;
    }

    @Override
    public Map<UUID, class_345> anc$getEvents() {
        return field_2060;
    }

    // Draws each bar's name (the bars themselves are GPU drawing).
    public void method_1796(class_332 context) {
        for (class_345 bar : field_2060.values()) {
            // All names go at y 3; the game stacks them.
            context.method_27534(client.field_1772, bar.name, context.method_51421() / 2, 3, -1);
        }
    }
}
