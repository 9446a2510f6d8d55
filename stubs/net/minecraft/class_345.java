// Stand-in for Minecraft's class_345: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.UUID;

public class class_345 extends class_1259 {
    public class_345(UUID uuid, class_2561 name, float percent, class_1259.class_1260 color, class_1259.class_1261 style,
                     boolean darkenSky, boolean dragonMusic, boolean thickenFog) {
        // The three flags are dropped here; the game keeps them.
        super(uuid, name, color, style);
        this.percent = percent;
    }
}
