// Stand-in for Minecraft's class_1007: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591(context.method_32167(slim ? class_5602.field_27581 : class_5602.field_27577), slim), 0.5f);
    }

    @Override
    public class_10055 method_55269() {
        return new class_10055();
    }

    @Override
    public void method_62354(class_742 player, class_10055 state, float partialTick) {
        method_62604(player, state, partialTick);
    }

    public void method_62604(class_742 player, class_10055 state, float partialTick) {
        super.method_62354(player, state, partialTick);
    }
}
