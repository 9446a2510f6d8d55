/*
 * Shows a centred panel with one row per field, a text box for TEXT fields and a cycling button
 * for TOGGLE fields, then hands the collected strings to a callback. The values array is the
 * shared state: it starts with each field's default, and every text-box listener and toggle click
 * writes its own slot. OK or Enter calls the callback with that array and then shows the parent
 * screen again. Anuluj or Escape only shows the parent. Init and render each compute the panel
 * geometry on their own, so the two formulas must stay in step.
 */
package dev.syriria;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Generic modal-ish prompt that asks the operator to fill in one or
 * more fields (free text or 2-state toggles), then passes the values
 * to the callback in field order.
 */
public class PromptScreen extends class_437 {

    public enum FieldType { TEXT, TOGGLE }

    /** trueLabel / falseLabel are only used for TOGGLE fields. */
    public record Field(String label, FieldType type, String defaultValue, String trueLabel, String falseLabel) {

        /**
         * A null default leaves the box empty and the slot null until the user types, so the
         * callback can receive null for that field.
         */
        public static Field text(String label, String def) {
            return new Field(label, FieldType.TEXT, def, null, null);
        }

        /**
         * The toggle state is stored as text, and only a case-insensitive "true" reads as on, so
         * any other default starts the toggle off.
         */
        public static Field toggle(String label, String def, String trueLabel, String falseLabel) {
            return new Field(label, FieldType.TOGGLE, def, trueLabel, falseLabel);
        }
    }

    private final class_437 parent;
    private final String title;
    private final List<Field> fields;
    private final Consumer<String[]> onSubmit;

    // Text inputs in field order; the first one receives focus.
    private final List<class_342> editBoxes = new ArrayList<>();
    /**
     * Holds one slot per field, in field order, and callbacks read results by index, for example
     * vals[0] for the first field.
     */
    private final String[] values;

    public PromptScreen(class_437 parent, String title, List<Field> fields, Consumer<String[]> onSubmit) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.title = title;
        this.fields = fields;
        this.onSubmit = onSubmit;
        this.values = new String[fields.size()];
        // Defaults are copied here once, not in init, so text typed before init runs again
        // survives: the rebuilt boxes are refilled from these slots.
        for (int i = 0; i < fields.size(); i++) values[i] = fields.get(i).defaultValue;
    }

    @Override
    protected void method_25426() {
        int panelW = 320;
        int rowH = 24;
        // Forty pixels are for the title, 24 per row and forty for the buttons, so two fields give
        // 40 + 48 + 40 = 128. Render repeats this formula.
        int panelH = 40 + fields.size() * rowH + 40;
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        // Init can run more than once, and clearing keeps focus on the first box of the current
        // build rather than one from an earlier build.
        editBoxes.clear();
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            int by = panelY + 30 + i * rowH;
            final int idx = i;
            if (f.type == FieldType.TEXT) {
                class_342 eb = new class_342(this.field_22793, panelX + 140, by, 160, 18, class_2561.method_43470(f.label));
                eb.method_1880(128);
                if (values[i] != null) eb.method_1852(values[i]);
                // idx is a final copy of the loop counter, so each listener writes only its own
                // slot.
                eb.method_1863(v -> values[idx] = v);
                editBoxes.add(eb);
                this.method_37063(eb);
            } else {
                // Toggle: button cycles true/false
                class_4185 toggle = class_4185.method_46430(class_2561.method_43470(toggleLabel(f, values[i])), b -> {
                    // parseBoolean turns any value other than "true" into "true" on the flip, so
                    // after the first click the slot always holds "true" or "false".
                    boolean cur = Boolean.parseBoolean(values[idx]);
                    values[idx] = String.valueOf(!cur);
                    b.method_25355(class_2561.method_43470(toggleLabel(f, values[idx])));
                }).method_46434(panelX + 140, by, 160, 18).method_46431();
                this.method_37063(toggle);
            }
        }

        // OK / Cancel
        int btnW = 80;
        int btnH = 20;
        // The buttons sit 10 px above the bottom edge, inside the 40 px reserved below the rows.
        int btnY = panelY + panelH - btnH - 10;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("OK"), b -> submit())
            .method_46434(panelX + panelW / 2 - btnW - 4, btnY, btnW, btnH).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Anuluj"), b -> cancel())
            .method_46434(panelX + panelW / 2 + 4, btnY, btnW, btnH).method_46431());

        // Focus the first text box so the user can type without clicking.
        if (!editBoxes.isEmpty()) this.method_48265(editBoxes.get(0));
    }

    private String toggleLabel(Field f, String value) {
        return Boolean.parseBoolean(value) ? f.trueLabel : f.falseLabel;
    }

    private void submit() {
        // The callback gets this array itself, not a copy, and it runs before the parent screen is
        // shown again.
        onSubmit.accept(values);
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    private void cancel() {
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter submit; Escape cancels.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // This is checked before the superclass handles the key, so Enter submits even while a
            // text box has focus.
            submit();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Handling Escape here leads back to the parent screen, the same as Anuluj.
            cancel();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        int panelW = 320;
        int rowH = 24;
        int panelH = 40 + fields.size() * rowH + 40;
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xE8101010);
        graphics.method_49601(panelX, panelY, panelW, panelH, 0xFF5599FF);

        class_2561 titleComp = class_2561.method_43470(title).method_27695(class_124.field_1075, class_124.field_1067);
        int tw = this.field_22793.method_27525(titleComp);
        graphics.method_51439(this.field_22793, titleComp, panelX + (panelW - tw) / 2, panelY + 10, 0xFFFFFFFF, true);

        for (int i = 0; i < fields.size(); i++) {
            int by = panelY + 30 + i * rowH;
            // The labels sit 5 px below each row's top so they line up beside the 18 px control in
            // the same row.
            graphics.method_51439(this.field_22793, class_2561.method_43470(fields.get(i).label + ":"), panelX + 10, by + 5, 0xFFFFFFFF, true);
        }
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with a translucent black fill behind the panel.
        graphics.method_25294(0, 0, field_22789, field_22790, 0x88000000);
    }

    @Override
    public boolean method_25421() { return false; }
}
