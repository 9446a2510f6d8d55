// Stand-in for Minecraft's class_759: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_759 {
    private final class_310 field_4050;
    private float field_4043;
    private float field_4053;
    private float field_4052;
    private float field_4051;

    public class_759(class_310 client) {
        this.field_4050 = client;
    }

    private void method_3228(class_742 player, float partialTick, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress, class_4587 pose, class_4597 buffers, int light) {
    }

    /**
     * Renders no held items here, only flushes the buffers; the game draws both hands first.
     */
    public void method_22976(float partialTick, class_4587 pose, class_4597.class_4598 buffers, class_746 player, int light) {
        buffers.method_22993();
    }

    private void method_3219(class_4587 pose, class_4597 buffers, int light, float equipProgress, float swingProgress,
            class_1306 arm) {
        class_742 player = field_4050.field_1724;
        if (player == null) return;
    }

    public void method_3233(class_1309 entity, class_1799 stack, class_811 context, class_4587 pose, class_4597 buffers,
            int light) {
    }
}
