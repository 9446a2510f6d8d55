// Stand-in for Minecraft's class_761: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.List;

public class class_761 {
    private final class_310 field_4088;

    public class_761(class_310 client) {
        this.field_4088 = client;
    }

    public void method_3279() {
    }

    private boolean method_62211(class_4184 camera, class_4604 frustum, List<class_1297> output) {
        return false;
    }
}
