// Stand-in for Minecraft's class_1309: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1309 extends class_1297 {
    protected final List<class_1293> effects = new ArrayList<>();
    protected class_1799 mainHand = class_1799.field_8037;
    protected class_1799 offHand = class_1799.field_8037;
    protected class_1268 activeHand;
    public class_1268 field_6266;
    protected float swingProgress;

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : offHand;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public float method_6055(float tickDelta) {
        return swingProgress;
    }

    public class_1268 method_6058() {
        return activeHand;
    }

    public boolean method_6115() {
        return activeHand != null;
    }

    /**
     * Empty, so swinging never changes swingProgress, unlike Minecraft, which starts the arm swing
     * animation.
     */
    public void method_6104(class_1268 hand) {
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        for (class_1293 e : effects) if (e.method_5579() == effect) return e;
        return null;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return method_6112(effect) != null;
    }

    /**
     * Always drops any existing instance of the same effect and adds the new one, then returns
     * true; Minecraft may keep or upgrade the current instance instead.
     */
    public boolean method_6092(class_1293 effect) {
        method_6016(effect.method_5579());
        effects.add(effect);
        return true;
    }

    public boolean method_6016(class_6880<class_1291> effect) {
        return effects.removeIf(e -> e.method_5579() == effect);
    }

    public void method_6091(class_243 movement) {
    }

    public void method_6043() {
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }
}
