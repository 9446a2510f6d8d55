// Stand-in for Minecraft's class_303: only the members this mod uses, written from how it calls them.
package net.minecraft;

public record class_303(int creationTick, class_2561 content, class_7469 signature, class_7591 tag) {
    public record class_7590(int comp_895, class_5481 comp_896, class_7591 comp_897, boolean comp_898) {
    }
}
