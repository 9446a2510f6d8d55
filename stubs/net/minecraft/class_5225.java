// Stand-in for Minecraft's class_5225: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_5225 {
    public float method_27482(String text) {
        return class_327.width(text);
    }
}
