// Stand-in for Minecraft's class_4599 (the render buffers): only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 bufferSource = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() {
        return bufferSource;
    }
}
