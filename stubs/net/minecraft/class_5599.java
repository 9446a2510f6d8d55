// Stand-in for Minecraft's class_5599 (the entity model set): only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_5599 {
    /**
     * Always an empty part here; Minecraft throws for an unknown layer.
     */
    public class_630 method_32072(class_5601 layer) {
        return new class_630(List.of(), Map.of());
    }
}
