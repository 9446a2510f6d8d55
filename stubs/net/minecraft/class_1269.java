// Stand-in for Minecraft's class_1269: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_1269 {
    class_1269 field_5814 = new class_1269() {};
    class_1269 field_5811 = new class_1269() {};
}
