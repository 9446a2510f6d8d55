// Stand-in for Minecraft's class_419: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_2561 reason;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Server List"),
                b -> field_22787.method_1507(parent))
                .method_46434(field_22789 / 2 - 100, field_22790 / 2 + 40, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 40, 0xFFAAAAAA);
        // The reason is drawn as one centred line, whereas Minecraft wraps a long reason over
        // several lines.
        context.method_27534(field_22793, reason, field_22789 / 2, field_22790 / 2 - 20, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
