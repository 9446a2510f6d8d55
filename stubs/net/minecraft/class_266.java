// Stand-in for Minecraft's class_266: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_266 {
    private final String name;
    private final class_274.class_275 renderType;
    private final class_9022 numberFormat;

    public class_266(String name, class_274.class_275 renderType, class_9022 numberFormat) {
        this.name = name;
        this.renderType = renderType;
        this.numberFormat = numberFormat;
    }

    public String method_1113() {
        return name;
    }

    public class_274.class_275 method_1118() {
        return renderType;
    }

    public class_9022 method_55380(class_9022 fallback) {
        return numberFormat != null ? numberFormat : fallback;
    }
}
