// Stand-in for Minecraft's class_2487: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        entries.put(key, value);
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public String method_68564(String key, String fallback) {
        return entries.get(key) instanceof String s ? s : fallback;
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            copy.entries.put(e.getKey(), e.getValue() instanceof class_2487 c ? c.method_10553() : e.getValue());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && entries.equals(c.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
