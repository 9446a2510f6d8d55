// Stand-in for Minecraft's class_9334: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_9334 {
    public static final class_9331<class_9279> field_49628 = new class_9331<>() {};
    public static final class_9331<class_2561> field_49631 = new class_9331<>() {};
    public static final class_9331<class_9280> field_49637 = new class_9331<>() {};
    public static final class_9331<class_9296> field_49617 = new class_9331<>() {};
    public static final class_9331<class_2960> field_54199 = new class_9331<>() {};
}
