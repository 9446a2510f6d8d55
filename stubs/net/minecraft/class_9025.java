// Stand-in for Minecraft's class_9025: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_9025 implements class_9022 {
    public static final class_9025 field_47568 = new class_9025(class_2583.field_24360);

    private final class_2583 style;

    public class_9025(class_2583 style) {
        this.style = style;
    }

    @Override
    public class_5250 method_55425(int number) {
        return class_2561.method_43470(Integer.toString(number)).method_27694(s -> style);
    }
}
