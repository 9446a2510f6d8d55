// Stand-in for Minecraft's class_370: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_370 implements class_368 {
    private final class_9037 type;
    private final class_2561 title;
    private final class_2561 description;

    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public class_9037 method_1989() {
        return type;
    }

    public static class class_9037 {
        public static final class_9037 field_47589 = new class_9037();
    }
}
