// Stand-in for Minecraft's class_9013: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_9013 {
    int method_55397();

    static class_5250 method_55398(class_9013 score, class_9022 format) {
        return format.method_55425(score.method_55397());
    }
}
