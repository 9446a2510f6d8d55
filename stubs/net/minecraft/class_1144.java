// Stand-in for Minecraft's class_1144 (sound manager): only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_1144 {
    /**
     * Plays nothing here, unlike Minecraft's sound manager.
     */
    public void method_4873(class_1113 sound) {
    }
}
