// Stand-in for Minecraft's class_9975: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_9975 {
    private static final class_2960 MOON_LOCATION = class_2960.method_60656("textures/environment/moon_phases.png");

    /**
     * Ignores phase and alpha and draws nothing, unlike the game.
     */
    public void method_62304(int phase, float alpha, class_4597 buffers, class_4587 pose) {
        buffers.getBuffer(class_1921.method_65215(MOON_LOCATION));
    }
}
