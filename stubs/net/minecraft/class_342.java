// Stand-in for Minecraft's class_342: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.function.Consumer;

/**
 * Text field that appends and deletes at the end only, trimmed to maxLength.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onChanged();
    }

    public String method_1882() {
        return text;
    }

    private void onChanged() {
        if (changedListener != null) changedListener.accept(text);
    }

    private boolean isActive() {
        return field_22764 && field_22763 && method_25370();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive() || chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        // Appends at the end; the real field inserts at the cursor and replaces a selection.
        if (text.length() < maxLength) method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Backspace (259) is the only key handled; the real field also handles arrows, delete,
        // home, end and copy or paste.
        if (!isActive() || keyCode != 259) return false;
        if (!text.isEmpty()) method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        int ty = method_46427() + (field_22759 - 8) / 2;
        if (text.isEmpty() && placeholder != null) {
            context.method_51439(textRenderer, placeholder, method_46426() + 4, ty, 0xFF707070, false);
        } else {
            context.method_51433(textRenderer, text, method_46426() + 4, ty, 0xFFE0E0E0, true);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
