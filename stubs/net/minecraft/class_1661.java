// Stand-in for Minecraft's class_1661: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    private final class_1799[] stacks = new class_1799[41];
    public int selectedSlot;

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int method_5439() {
        return stacks.length;
    }

    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < stacks.length) stacks[slot] = stack;
    }

    public int method_7376() {
        for (int i = 0; i < 36; i++) if (stacks[i].method_7960()) return i;
        return -1;
    }

    public int method_67532() {
        return selectedSlot;
    }

    public class_1799 method_7391() {
        return method_5438(selectedSlot);
    }
}
