// Stand-in for Minecraft's class_3675: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys are made on demand by name; pressed state comes from the pressedKeys set.
 */
public class class_3675 {
    public static final Set<Integer> pressedKeys = ConcurrentHashMap.newKeySet();
    private static final Map<String, class_306> keysByName = new HashMap<>();

    public static boolean method_15987(long window, int code) {
        return pressedKeys.contains(code);
    }

    public static synchronized class_306 method_15981(String translationKey) {
        // Gives null for a name no method_1447 call has created yet, where the real game throws.
        return keysByName.get(translationKey);
    }

    public static final class class_306 {
        private final String translationKey;
        private final class_307 type;
        private final int code;

        private class_306(String translationKey, class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
        }

        public class_307 method_1442() {
            return type;
        }

        public int method_1444() {
            return code;
        }

        public String method_1441() {
            return translationKey;
        }

        public class_2561 method_27445() {
            return class_2561.method_43470(displayName());
        }

        private String displayName() {
            if (code == -1) return "Not bound";
            if (type == class_307.field_1672) return "Button " + (code + 1);
            if ((code >= 65 && code <= 90) || (code >= 48 && code <= 57)) return String.valueOf((char) code);
            if (code >= 290 && code <= 314) return "F" + (code - 289);
            return translationKey.substring(translationKey.lastIndexOf('.') + 1);
        }
    }

    public enum class_307 {
        field_1668("key.keyboard"),
        field_1671("scancode"),
        field_1672("key.mouse");

        private final String prefix;

        class_307(String prefix) {
            this.prefix = prefix;
        }

        public class_306 method_1447(int code) {
            synchronized (class_3675.class) {
                String name = code == -1 ? "key.keyboard.unknown" : prefix + "." + code;
                return keysByName.computeIfAbsent(name, n -> new class_306(n, code == -1 ? field_1668 : this, code));
            }
        }
    }
}
