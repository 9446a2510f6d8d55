// Stand-in for Minecraft's class_268: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_268 {
    private final String name;
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() {
        return name;
    }

    public class_2561 method_1144() {
        return prefix;
    }

    public void method_1138(class_2561 prefix) {
        this.prefix = prefix;
    }

    public class_2561 method_1136() {
        return suffix;
    }

    public void method_1139(class_2561 suffix) {
        this.suffix = suffix;
    }
}
