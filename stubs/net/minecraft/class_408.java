// Stand-in for Minecraft's class_408: only the members this mod uses, written from how it calls them.
package net.minecraft;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat screen"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
        method_48265(field_2382);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            method_44056(field_2382.method_1882(), true);
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public void method_44056(String chatText, boolean addToHistory) {
        // The text is checked and sent exactly as given, whereas Minecraft first trims it and
        // collapses runs of spaces, so there text made only of spaces counts as empty.
        if (chatText.isEmpty()) return;
        if (addToHistory) field_22787.field_1705.method_1743().method_1803(chatText);
        class_634 handler = field_22787.method_1562();
        // Minecraft's chat screen expects a server connection, whereas this stub handles the
        // unconnected case itself by running the text as a client command or printing it.
        if (handler == null) {
            if (!chatText.startsWith("/") || !ClientCommandInternals.executeCommand(chatText.substring(1))) {
                standin.Game.print("? not connected: " + chatText);
            }
        } else if (chatText.startsWith("/")) {
            handler.method_45730(chatText.substring(1));
        } else {
            handler.method_45729(chatText);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
