// Stand-in for Minecraft's class_156: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_156 {
    /**
     * This stub prints the URL and never opens a browser, unlike Minecraft's Util.
     */
    public static class_158 method_668() {
        return class_158.field_1133;
    }

    public enum class_158 {
        field_1133;

        public void method_670(String url) {
            standin.Game.print("[browser] " + url);
        }
    }
}
