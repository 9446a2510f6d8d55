// Stand-in for Minecraft's class_10442: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_10442 {
    /**
     * Only clears the state here; Minecraft fills it from the stack's item model.
     */
    public void method_65596(class_10444 state, class_1799 stack, class_811 context, class_1937 level, class_1309 owner,
            int seed) {
        state.method_65605();
    }
}
