// Stand-in for Minecraft's class_2561: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    String getString();

    class_2583 method_10866();

    class_5250 method_27661();

    default class_5481 method_30937() {
        return class_5481.method_30747(getString(), method_10866());
    }
}
