/*
 * Shows a hotbar editor for giving held items a 3D model chosen in the Disguise tab, and for
 * issuing a custom item through a prefilled /give command. Init builds the tab row, text fields
 * and buttons, and the render pass draws the nine hotbar slots, a status line and a model preview.
 * A left click on a slot stores a re-skin in ItemReskinState from the current DisguiseState
 * selection and remembers the item id in lastItemId, so the name button can rename that re-skin
 * later. Giving a custom item registers it in CustomItemState first, then opens chat with the
 * command for the user to send.
 */
package com.rentelin.ep.modules.customcontent;

import com.rentelin.nametagmod.Permissions;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/** Zakladka "Item": re-skin itemow z paska modelem 3D wybranym w Disguise
 *  oraz /give custom itemu z wlasnym kluczem modelu. */
public final class ItemScreen extends class_437 {
    public ItemScreen() { super(class_2561.method_43470("Custom Content - Item")); }

    /**
     * Width and height of one slot cell in pixels, shared by the click test and the drawing so
     * both use the same grid.
     */
    private static final int SLOT = 22;
    /**
     * Centres the nine-cell row: with a screen width of 400, sx = 200 - 99 = 101, and the row
     * spans x 101 to 299.
     */
    private int slotsX() { return this.field_22789 / 2 - 99; }   // 9*SLOT = 198 szerokie; srodek ekranu
    private int slotsY() { return 96; }

    /**
     * Read by applyName and by onSlot, which fills it with the stored name of a clicked item only
     * while the field is empty.
     */
    private class_342 nameField;
    private class_342 keyField;     // klucz custom itemu (/give)
    private class_342 customNameField; // opcjonalna nazwa itemu
    private class_342 baseField;   // bazowy item (domyslnie paper)

    @Override
    protected void method_25426() {
        // Tab buttons come first so that every Custom Content screen shares the same tab row.
        for (class_4185 b : CustomContentTabs.build(this.field_22789, CustomContentTabs.Tab.ITEM)) this.method_37063(b);

        // Nazwa dla ostatnio kliknietego itemu z paska.
        nameField = new class_342(this.field_22793, this.field_22789 / 2 - 110,
                slotsY() + SLOT + 10, 150, 18, class_2561.method_43470("nazwa"));
        nameField.method_47404(class_2561.method_43470("custom nazwa (opcjonalnie)"));
        // Names are capped at 32 characters, the same cap as the key and display-name fields; the
        // base item field takes 48.
        nameField.method_1880(32);
        this.method_37063(nameField);
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("USTAL NAZWE"), b -> applyName())
                .method_46434(this.field_22789 / 2 + 44, slotsY() + SLOT + 10, 66, 18).method_46431());

        // Buttons and fields below are laid out from cx and a running y offset, so inserting a row
        // means moving the offsets that follow it.
        int cx = this.field_22789 / 2;
        int by = slotsY() + SLOT + 38;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Wyczysc re-skiny itemow"), b -> ItemReskinState.clear())
                .method_46434(cx - 130, by, 260, 20).method_46431());
        by += 24;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Wybierz model -> zakladka Disguise"),
                b -> CustomContentTabs.open(CustomContentTabs.Tab.DISGUISE))
                .method_46434(cx - 130, by, 260, 20).method_46431());

        // --- Custom item: klucz, nazwa i nosnik dla /give ---
        by += 30;
        // The key, display name and base item fields share one row, at x offsets -130, -44 and +42
        // from the centre.
        keyField = new class_342(this.field_22793, cx - 130, by, 82, 18,
                class_2561.method_43470("klucz"));
        keyField.method_47404(class_2561.method_43470("klucz"));
        keyField.method_1880(32);
        this.method_37063(keyField);

        customNameField = new class_342(this.field_22793, cx - 44, by, 82, 18,
                class_2561.method_43470("nazwa"));
        customNameField.method_47404(class_2561.method_43470("nazwa"));
        customNameField.method_1880(32);
        this.method_37063(customNameField);

        baseField = new class_342(this.field_22793, cx + 42, by, 88, 18,
                class_2561.method_43470("nosnik"));
        baseField.method_47404(class_2561.method_43470("nosnik"));
        baseField.method_1880(48);
        this.method_37063(baseField);

        by += 22;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("DAJ CUSTOM ITEM (/give)  (klucz | nazwa | nosnik)"), b -> giveCustomItem())
                .method_46434(cx - 130, by, 260, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Zamknij"), b -> this.method_25419())
                .method_46434(cx - 60, this.field_22790 - 26, 120, 20).method_46431());
    }

    /** /give @p <baza>[custom_model_data={strings:["klucz"]},custom_name='"nazwa"'].
     *  Otwiera ekran czatu z prefillem (user wciska ENTER). */
    private void giveCustomItem() {
        // A non-admin, or a missing geo model or texture, stops the command before any state is
        // registered.
        if (!Permissions.adminAllowed()) { DisguiseCommands.chat("Tylko ADMIN.", class_124.field_1061); return; }
        if (!modelReady()) {
            DisguiseCommands.chat("Najpierw wybierz MODEL 3D (geo+tekstura) w zakladce Disguise.", class_124.field_1061);
            return;
        }
        // Strips every character outside letters, digits, underscore, dot and hyphen, so "ryb
        // son!" becomes "rybson"; a key left empty by this is rejected below.
        String key = keyField != null ? keyField.method_1882().trim().replaceAll("[^a-zA-Z0-9_.-]", "") : "";
        if (key.isEmpty()) {
            DisguiseCommands.chat("Wpisz KLUCZ custom itemu (np. rybson).", class_124.field_1054);
            return;
        }
        // The base item is lowercased, defaults to minecraft:paper when empty, and gets the
        // minecraft namespace when it has no colon, so "Stick" becomes "minecraft:stick".
        String base = baseField != null ? baseField.method_1882().trim().toLowerCase(Locale.ROOT) : "";
        if (base.isEmpty()) base = "minecraft:paper";
        if (!base.contains(":")) base = "minecraft:" + base;
        // The display name registered in CustomItemState keeps its raw text; only the copy placed
        // in the command loses its quotes and backslashes.
        String name = customNameField != null ? customNameField.method_1882() : "";
        // zarejestruj custom item lokalnie; inni dostaja go po syncu (~3s)
        CustomItemState.set(key, DisguiseState.lastGeoId, DisguiseState.lastTextureId,
                DisguiseState.lastScale, DisguiseState.lastYOff, name, base);
        // With key "rybson", name "Ryba" and an empty base field, this builds /give @p
        // minecraft:paper[custom_model_data={strings:["rybson"]},custom_name='"Ryba"'].
        StringBuilder cmd = new StringBuilder("/give @p ").append(base)
                .append("[custom_model_data={strings:[\"").append(key).append("\"]}");
        if (!name.isEmpty()) {
            // Backslashes and both quote kinds are removed because the name sits inside a
            // double-quoted string that is itself wrapped in single quotes.
            String safeName = name.replace("\\", "").replace("\"", "").replace("'", "");
            cmd.append(",custom_name='\"").append(safeName).append("\"'");
        }
        cmd.append("]");
        // The chat message is sent before the prefilled chat screen replaces this screen; the item
        // is only given if the user submits it.
        DisguiseCommands.chat("Custom item '" + key + "' zarejestrowany (sync ~3s). "
                + "Wcisnij ENTER na czacie, by dostac item.", class_124.field_1060);
        // Open chat screen with the command pre-filled (user submits).
        class_310.method_1551().method_1507(new class_408(cmd.toString()));
    }

    /**
     * A model counts as ready only when the last Disguise pick was of kind GEO and has both a geo
     * id and a texture id.
     */
    private boolean modelReady() {
        return "GEO".equals(DisguiseState.lastKind) && !DisguiseState.lastGeoId.isEmpty()
                && !DisguiseState.lastTextureId.isEmpty();
    }

    /**
     * Clicks inside the slot row are consumed here, and every other click goes on to the normal
     * widget handling.
     */
    @Override
    public boolean method_25402(double mx, double my, int btn) {
        int sx = slotsX(), sy = slotsY();
        // The hit area covers the full 22-pixel cells, including the 2-pixel gaps that the drawing
        // leaves between boxes.
        if (my >= sy && my < sy + SLOT && mx >= sx && mx < sx + 9 * SLOT) {
            // With sx = 101 and mx = 150, idx = (150 - 101) / 22 = 2, which is the third hotbar
            // slot.
            int idx = (int) ((mx - sx) / SLOT);
            if (idx >= 0 && idx < 9) { onSlot(idx, btn); return true; }
        }
        return super.method_25402(mx, my, btn);
    }

    /** LPM = przypisz aktualny (kompletny) model wybrany w Disguise. PPM = usun re-skin. */
    private void onSlot(int slot, int btn) {
        // Reads the inventory slot whose index matches the clicked cell, so cells 0 to 8 map to
        // the player's first nine slots.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_1799 stack = mc.field_1724.method_31548().method_5438(slot);
        // An empty slot only produces a chat notice and leaves lastItemId unchanged.
        if (stack == null || stack.method_7960()) {
            DisguiseCommands.chat("Pusty slot.", class_124.field_1080); return;
        }
        // Re-skins are keyed by the registry id of the item type, so every stack of the same item
        // shares one re-skin.
        class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
        if (key == null) return;
        String itemId = key.toString();
        lastItemId = itemId; // pamietaj, by moc nadac mu pozniej nazwe
        // Gdy pole nazwy jest puste, wczytaj istniejaca nazwe itemu.
        if (nameField != null && nameField.method_1882().isEmpty()) nameField.method_1852(ItemReskinState.nameOf(itemId));
        // A right click removes the re-skin and returns before the permission and model checks
        // that the left-click path runs.
        if (btn == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            ItemReskinState.remove(itemId);
            DisguiseCommands.chat("Usunieto re-skin: " + itemId, class_124.field_1080);
            return;
        }
        // lastItemId is already set at this point, so the name button can target the item even
        // when assigning a model is refused here.
        if (!Permissions.adminAllowed()) { DisguiseCommands.chat("Tylko ADMIN.", class_124.field_1061); return; }
        if (!modelReady()) {
            DisguiseCommands.chat("Najpierw wybierz MODEL 3D (geo+tekstura) w zakladce Disguise.", class_124.field_1061);
            return;
        }
        // An empty name is stored as well; the chat message then tells the user how to add one
        // later.
        String nm = nameField != null ? nameField.method_1882() : "";
        // Copies the current Disguise geo id, texture id, scale and vertical offset into the
        // re-skin, so later Disguise changes do not alter it.
        ItemReskinState.set(itemId, DisguiseState.lastGeoId, DisguiseState.lastTextureId,
                DisguiseState.lastScale, DisguiseState.lastYOff, nm);
        DisguiseCommands.chat("Re-skin: " + itemId + " -> model "
                + AssetStore.shortId(DisguiseState.lastGeoId)
                + (nm.isEmpty() ? " (bez nazwy - wpisz i kliknij USTAL NAZWE)" : " nazwa '" + nm + "'")
                + ". Wez go do reki albo upusc.", class_124.field_1060);
    }

    /** ID ostatnio kliknietego itemu z paska. */
    private String lastItemId = "";

    /** USTAL NAZWE: nadaj nazwe re-skinowi ostatnio kliknietego itemu. */
    private void applyName() {
        // Renaming needs admin rights and a clicked item; any text, including an empty string, is
        // passed to ItemReskinState.setName.
        if (!Permissions.adminAllowed()) { DisguiseCommands.chat("Tylko ADMIN.", class_124.field_1061); return; }
        String nm = nameField != null ? nameField.method_1882() : "";
        if (lastItemId == null || lastItemId.isEmpty()) {
            DisguiseCommands.chat("Najpierw kliknij item z paska (LPM), ktoremu chcesz nadac nazwe.",
                    class_124.field_1054); return;
        }
        // setName returns false when the item has no re-skin yet, and the user is then told to
        // assign a model first.
        if (ItemReskinState.setName(lastItemId, nm)) {
            DisguiseCommands.chat("Nazwa itemu " + lastItemId + " = '" + nm + "'. Wszyscy zobacza za ~3s.",
                    class_124.field_1060);
        } else {
            DisguiseCommands.chat("Item " + lastItemId + " nie ma re-skinu - najpierw nadaj mu model (LPM).",
                    class_124.field_1054);
        }
    }

    /**
     * Draws the widgets first, then the header lines, the preview and the slot grid over them.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        super.method_25394(g, mx, my, pt);
        class_310 mc = class_310.method_1551();
        int cx = this.field_22789 / 2;
        g.method_25300(this.field_22793, "§lCustom Item — kliknij item z paska, by dac mu model 3D",
                cx, 30, 0xFFE6D2FF);
        // The status line shows the short model id, or a red prompt when modelReady fails,
        // followed by the re-skin and custom item counts.
        g.method_25300(this.field_22793,
                "§7Model: " + (modelReady() ? AssetStore.shortId(DisguiseState.lastGeoId)
                        : "§cbrak - wybierz w Disguise") + "§7   re-skiny: " + ItemReskinState.count()
                + "  custom: " + CustomItemState.count(), cx, 44, 0xFFAAAAAA);
        g.method_25300(this.field_22793, "§8LPM = nadaj model | PPM = usun | dziala w rece (1. os.) i po upuszczeniu",
                cx, 58, 0xFF888888);

        // Podglad 3D po prawej stronie ekranu.
        renderPreview(g, mx, my);

        // slots
        int sx = slotsX(), sy = slotsY();
        // Redrawn every frame from the live inventory, so the grid follows hotbar changes while
        // the screen is open.
        for (int i = 0; i < 9; i++) {
            int x = sx + i * SLOT, y = sy;
            boolean hover = mx >= x && mx < x + SLOT && my >= y && my < y + SLOT;
            // Boxes are SLOT - 2 = 20 pixels square, and hovering lightens the fill.
            g.method_25294(x, y, x + SLOT - 2, y + SLOT - 2, hover ? 0x80FFFFFF : 0x66202028);
            g.method_49601(x, y, SLOT - 2, SLOT - 2, 0xFF3A2F55);
            if (mc.field_1724 != null) {
                class_1799 st = mc.field_1724.method_31548().method_5438(i);
                if (st != null && !st.method_7960()) {
                    // A failure while drawing one item is swallowed, so the rest of the grid and
                    // the markers still draw.
                    try { g.method_51427(st, x + 2, y + 2); } catch (Throwable ignored) {}
                    // marker gdy item juz ma re-skin
                    class_2960 key = class_7923.field_41178.method_10221(st.method_7909());
                    // A green strip 3 pixels tall along the top of a cell marks an item type that
                    // already has a re-skin.
                    if (key != null && ItemReskinState.get(key.toString()) != null) {
                        g.method_25294(x, y, x + SLOT - 2, y + 3, 0xFF55FF7A);
                    }
                }
            }
        }
    }

    /** Podglad 3D wybranego modelu po prawej stronie ekranu. */
    private void renderPreview(class_332 g, int mx, int my) {
        // Repeats the ObjectScreen preview: a 70 by 100 box in the top-right corner.
        class_310 mc = class_310.method_1551();
        int x0 = this.field_22789 - 86, y0 = 26, x1 = this.field_22789 - 16, y1 = 126;
        g.method_25294(x0, y0, x1, y1, 0x66101018);
        g.method_49601(x0, y0, x1 - x0, y1 - y0, 0xFF5A4A8A);
        // The preview is registered under the local player's id on every frame while a GEO
        // selection exists, and it is cleared as soon as there is none.
        ContentState sel = DisguiseState.buildSelected();
        if (sel != null && sel.isGeo() && mc.field_1724 != null) {
            // Setting the preview before the player is drawn into the box lets that drawing show
            // the selected model; errors while drawing are ignored.
            ContentRuntime.setPreview(mc.field_1724.method_5667(), sel);
            try {
                class_490.method_2486(g, x0, y0, x1, y1, 34, 0.0625F, mx, my, mc.field_1724);
            } catch (Throwable ignored) {}
        } else {
            ContentRuntime.clearPreview();
            g.method_51433(this.field_22793, "model", x0 + 18, 70, 0xFF888888, false);
        }
    }

    /**
     * Clears the preview before closing, because the render pass may have set it on the last
     * frame.
     */
    @Override public void method_25419() {
        ContentRuntime.clearPreview();
        class_310.method_1551().method_1507(null);
    }
}
