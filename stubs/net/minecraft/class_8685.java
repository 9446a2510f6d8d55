// Stand-in for Minecraft's class_8685: only the members this mod uses, written from how it calls them.
package net.minecraft;

public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628,
                         class_8685.class_7920 comp_1629, boolean comp_1630) {
    public enum class_7920 {
        field_41122,
        field_41123
    }
}
