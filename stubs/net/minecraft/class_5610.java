// Stand-in for Minecraft's class_5610: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
    private final class_5606 cubes;
    private final class_5603 pose;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(class_5606 cubes, class_5603 pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public class_5610 method_32117(String name, class_5606 cubes, class_5603 pose) {
        class_5610 child = new class_5610(cubes, pose);
        // When a name is reused, the old part's children are dropped here, whereas Minecraft
        // copies them onto the new part.
        children.put(name, child);
        return child;
    }

    class_630 bake() {
        Map<String, class_630> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        class_630 part = new class_630(cubes.boxes, baked);
        part.setInitialPose(pose);
        return part;
    }
}
