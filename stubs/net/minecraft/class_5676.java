// Stand-in for Minecraft's class_5676: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_4264 {
    private final class_2561 optionText;
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_5679<T> callback;
    private T value;

    class_5676(int x, int y, int width, int height, class_2561 optionText, List<T> values, T value,
               Function<T, class_2561> valueToText, class_5679<T> callback) {
        super(x, y, width, height, optionText);
        this.optionText = optionText;
        this.values = values;
        this.value = value;
        this.valueToText = valueToText;
        this.callback = callback;
        method_25355(composeText());
    }

    public static class_5677<Boolean> method_32613(boolean initialValue) {
        return new class_5677<Boolean>(v -> class_2561.method_43470(v ? "ON" : "OFF"), List.of(true, false), initialValue);
    }

    private class_2561 composeText() {
        return optionText.method_27661().method_10852(class_2561.method_43470(": ")).method_10852(valueToText.apply(value));
    }

    @Override
    public void method_25306() {
        // This always steps forward through the values, whereas Minecraft steps back when Shift is
        // held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        method_25355(composeText());
        callback.onValueChange(this, value);
    }

    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private final List<T> values;
        private final T initial;

        class_5677(Function<T, class_2561> valueToText, List<T> values, T initial) {
            this.valueToText = valueToText;
            this.values = values;
            this.initial = initial;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText,
                                          class_5679<T> callback) {
            return new class_5676<>(x, y, width, height, optionText, values, initial, valueToText, callback);
        }
    }

    @FunctionalInterface
    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
