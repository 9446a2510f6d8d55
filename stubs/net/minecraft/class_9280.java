// Stand-in for Minecraft's class_9280: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.List;

public record class_9280(List<String> comp_3356) {
}
