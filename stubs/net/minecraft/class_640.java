// Stand-in for Minecraft's class_640: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private class_1934 gameMode = class_1934.field_9215;
    private class_2561 displayName;
    private int listOrder;
    /**
     * Every entry gets this wide default skin; the game loads the profile's skin instead.
     */
    private class_8685 skin = new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"),
            null, null, null, class_8685.class_7920.field_41123, false);

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_1934 method_2958() {
        return gameMode;
    }

    public void method_2963(class_1934 gameMode) {
        this.gameMode = gameMode;
    }

    public class_2561 method_2971() {
        return displayName;
    }

    public void method_2962(class_2561 displayName) {
        this.displayName = displayName;
    }

    public class_268 method_2955() {
        class_638 world = class_310.method_1551().field_1687;
        return world == null ? null : world.method_8428().method_1164(profile.getName());
    }

    public int method_62154() {
        return listOrder;
    }

    public class_8685 method_52810() {
        return skin;
    }
}
