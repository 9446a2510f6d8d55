// Stand-in for Minecraft's class_5617: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_5617<T extends class_1297> {
    class class_5618 {
        private final class_5599 modelSet;

        public class_5618(class_5599 modelSet) {
            this.modelSet = modelSet;
        }

        public class_630 method_32167(class_5601 layer) {
            return modelSet.method_32072(layer);
        }
    }
}
