// Stand-in for Minecraft's class_2370: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idByValue = new IdentityHashMap<>();

    /**
     * A repeated id or value overwrites the old entry here, where the game's registry throws
     * instead.
     */
    class_6880.class_6883<T> add(class_2960 id, T value) {
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(value);
        byId.put(id, ref);
        idByValue.put(value, id);
        return ref;
    }

    @Override
    public class_2960 method_10221(T value) {
        return idByValue.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
    }
}
