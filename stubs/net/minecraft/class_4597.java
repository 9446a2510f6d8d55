// Stand-in for Minecraft's class_4597: only the members this mod uses, written from how it calls them.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private static final class_4588 SINK = new class_4588() {
        };

        public class_4598() {
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return SINK;
        }

        /**
         * Does nothing here; Minecraft draws the buffered layers.
         */
        public void method_22993() {
        }
    }
}
