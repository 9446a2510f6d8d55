// Stand-in for Minecraft's class_329: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_329 {
    private final class_310 field_2035;
    private final class_338 chatHud;
    private final class_355 field_2015;
    private final class_337 bossBars;

    public class_329(class_310 client) {
        this.field_2035 = client;
        this.chatHud = new class_338(client);
        this.field_2015 = new class_355(client, this);
        this.bossBars = new class_337(client);
    }

    public class_337 method_1740() {
        return bossBars;
    }

    public class_338 method_1743() {
        return chatHud;
    }

    private void method_55804(class_332 context, class_9779 tickCounter) {
    }

    private void method_55805(class_332 context, class_9779 tickCounter) {
    }
}
