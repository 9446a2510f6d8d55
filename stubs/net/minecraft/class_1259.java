// Stand-in for Minecraft's class_1259 (boss bar): only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private final UUID uuid;
    protected class_2561 name;
    protected float percent;
    protected class_1260 color;
    protected class_1261 style;

    public class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.uuid = uuid;
        this.name = name;
        this.color = color;
        this.style = style;
    }

    // The mod picks colour and style by position (values()[i]); the names here are yarn's, not intermediary.
    public enum class_1260 { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum class_1261 { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
