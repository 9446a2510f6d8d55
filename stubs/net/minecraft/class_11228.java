// Stand-in for Minecraft's class_11228: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_11228 {
    private void method_70889(class_11540 state, class_4587 matrices, class_4597 vertexConsumers) {
        state.method_65604(matrices, vertexConsumers, 0xF000F0, 0);
    }
}
