// Stand-in for Minecraft's class_8144: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.function.Function;

public class class_8144 {
    public static <T, R> R method_49078(T value, Function<T, R> mapper, R fallback) {
        return value != null ? mapper.apply(value) : fallback;
    }
}
