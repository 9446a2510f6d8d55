// Stand-in for Minecraft's class_2535 (client connection): only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2535 {
    public boolean local;
    public boolean open = true;
    public class_2561 disconnectReason;

    public boolean method_10771() {
        return local;
    }

    /**
     * Unlike Minecraft's connection, this stub also prints and opens the disconnected screen.
     */
    public void method_10747(class_2561 reason) {
        if (!open) return;
        open = false;
        disconnectReason = reason;
        standin.Game.print("[disconnect] " + reason.getString());
        class_310.method_1551().disconnect(new class_419(new class_442(), class_2561.method_43470("Disconnected"), reason));
    }
}
