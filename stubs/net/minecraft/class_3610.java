// Stand-in for Minecraft's class_3610: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_3610 {
    /**
     * Always false here; Minecraft checks the fluid's tags.
     */
    public boolean method_15767(class_6862<class_3611> tag) {
        return false;
    }
}
