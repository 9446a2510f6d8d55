// Stand-in for Minecraft's class_1922: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    class_3610 method_8316(class_2338 pos);

    /**
     * Always reports a hit at the end point, passing through no blocks.
     */
    default class_3965 method_17742(class_3959 context) {
        class_243 end = context.method_17747();
        return class_3965.method_17778(end, null, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350));
    }
}
