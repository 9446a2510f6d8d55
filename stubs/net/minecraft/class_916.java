// Stand-in for Minecraft's class_916: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_916 {
    public void method_62470(class_1542 entity, class_10039 state, float partialTick) {
    }

    public void method_3996(class_10039 state, class_4587 pose, class_4597 buffers, int light) {
    }
}
