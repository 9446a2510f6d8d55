// Stand-in for Minecraft's class_1060 (the texture manager): only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    /**
     * An unknown id gives null here; Minecraft loads and registers a texture for it.
     */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }

    public void method_4615(class_2960 id) {
        textures.remove(id);
    }
}
