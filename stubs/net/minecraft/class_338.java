// Stand-in for Minecraft's class_338: only the members this mod uses, written from how it calls them.
// Every added message is kept in messages() (one class_303 each) and field_2064 (one visible line each), newest first,
// and printed to the stand-in game's console as "[chat] ...".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final class_310 client;
    private final List<String> messageHistory = new ArrayList<>();
    private final List<class_303> messages = new ArrayList<>();
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();

    public class_338(class_310 client) {
        this.client = client;
    }

    public void method_1812(class_2561 message) {
        // The real game runs ChatComponentMixin's HEAD injection here; the stand-in calls its handler directly.
        com.rentelin.nametagmod.ChatHook.onChat(message);
        method_44811(message, null, null);
    }

    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        messages.add(0, new class_303(0, message, signature, indicator));
        field_2064.add(0, new class_303.class_7590(0, message.method_30937(), indicator, true));
        standin.Game.print("[chat] " + message.getString());
    }

    public List<class_303> messages() {
        return messages;
    }

    public void method_1803(String message) {
        messageHistory.add(message);
    }

    public List<String> messageHistory() {
        return messageHistory;
    }

    /**
     * No style is ever found under the cursor here, unlike the game.
     */
    public class_2583 method_1816(double x, double y) {
        return null;
    }

    private double method_44722(double x) {
        return x;
    }

    private double method_44724(double y) {
        return y;
    }

    private int method_44725(double chatLineX, double chatLineY) {
        return -1;
    }
}
