/*
 * Places the currently selected 3D model as a world decoration in front of the player and manages
 * the objects already placed. Init builds the tab row, a name field and buttons that call
 * ObjectState directly to add, remove the last one or clear all. The render pass draws status text
 * and the same top-right model preview as the item screen, and closing clears that preview.
 */
package com.rentelin.ep.modules.customcontent;

import com.rentelin.nametagmod.Permissions;

import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

/** Zakladka "Obiekt": stawianie obiektow 3D (modeli) w swiecie jako dekoracji. */
public final class ObjectScreen extends class_437 {
    public ObjectScreen() { super(class_2561.method_43470("Custom Content - Obiekt")); }

    /**
     * The optional label for the next object placed, read once at the moment of placement.
     */
    private class_342 nameField;

    @Override
    protected void method_25426() {
        // The tab row is built first, with OBJECT passed in as the active tab.
        for (class_4185 b : CustomContentTabs.build(this.field_22789, CustomContentTabs.Tab.OBJECT)) this.method_37063(b);

        int cx = this.field_22789 / 2;
        // Centred field 220 pixels wide; its 32-character cap limits the length of object names.
        nameField = new class_342(this.field_22793, cx - 110, 96, 220, 18,
                class_2561.method_43470("nazwa"));
        nameField.method_47404(class_2561.method_43470("nazwa obiektu (nad nim, opcjonalnie)"));
        nameField.method_1880(32);
        this.method_37063(nameField);

        // Rows are stacked from a running y offset that starts at 124.
        int by = 124;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("POSTAW model przede mna"), b -> placeWorld())
                .method_46434(cx - 130, by, 260, 20).method_46431());
        by += 24;
        // Removes the most recently added object, and does nothing when there are none.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Usun ostatni"), b -> ObjectState.removeLast())
                .method_46434(cx - 130, by, 126, 20).method_46431());
        // Clears every object in ObjectState, with no confirmation step.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Wyczysc moje"), b -> ObjectState.clearAll())
                .method_46434(cx + 4, by, 126, 20).method_46431());
        by += 28;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Wybierz model -> zakladka Disguise"),
                b -> CustomContentTabs.open(CustomContentTabs.Tab.DISGUISE))
                .method_46434(cx - 130, by, 260, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Zamknij"), b -> this.method_25419())
                .method_46434(cx - 60, this.field_22790 - 26, 120, 20).method_46431());
    }

    /**
     * Uses the same readiness rule as the item screen: a GEO pick with both a geo id and a texture
     * id.
     */
    private boolean modelReady() {
        return "GEO".equals(DisguiseState.lastKind) && !DisguiseState.lastGeoId.isEmpty()
                && !DisguiseState.lastTextureId.isEmpty();
    }

    private void placeWorld() {
        class_310 mc = class_310.method_1551();
        // Checks run in order: admin rights, the supported-server gate, model readiness, then a
        // present player; the first failure stops placement.
        if (!Permissions.adminAllowed()) { DisguiseCommands.chat("Tylko ADMIN.", class_124.field_1061); return; }
        if (!CustomContentServerGate.isOnSupportedServer()) { DisguiseCommands.chat("Tylko na serwerze spolecznosci.", class_124.field_1061); return; }
        if (!modelReady()) {
            DisguiseCommands.chat("Najpierw wybierz MODEL 3D (geo+tekstura) w zakladce Disguise.", class_124.field_1061);
            return;
        }
        if (mc.field_1724 == null) return;
        // postaw 2 kratki przede mna, na poziomie stop, z moim yaw
        class_243 look = mc.field_1724.method_5720();
        // Adds twice the x and z parts of the look vector to the player's position and keeps y, so
        // looking along +z at z = 10 places the object at z = 12.
        class_243 pos = mc.field_1724.method_19538()
                .method_1031(look.field_1352 * 2.0, 0, look.field_1350 * 2.0);
        // Stores the player's current yaw together with the selected geo, texture, scale and
        // offset, so the object faces the way the player faced.
        ObjectState.add(pos.field_1352, pos.field_1351, pos.field_1350, mc.field_1724.method_36454(),
                DisguiseState.lastGeoId, DisguiseState.lastTextureId,
                DisguiseState.lastScale, DisguiseState.lastYOff,
                (nameField != null ? nameField.method_1882() : ""));
        DisguiseCommands.chat("Postawiono obiekt 3D w swiecie (sync ~3s).", class_124.field_1060);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        super.method_25394(g, mx, my, pt);
        int cx = this.field_22789 / 2;
        g.method_25300(this.field_22793, "§lObiekt 3D w swiecie (model jak block/dekoracja)",
                cx, 30, 0xFFE6D2FF);
        // The status line reports the model and the current count from ObjectState, which is
        // capped at 64.
        g.method_25300(this.field_22793,
                "§7Model: " + (modelReady() ? AssetStore.shortId(DisguiseState.lastGeoId)
                        : "§cbrak - wybierz w Disguise") + "§7   postawione: " + ObjectState.count(),
                cx, 44, 0xFFAAAAAA);
        g.method_25300(this.field_22793, "§8Wizualne (bez kolizji), widoczne dla wszystkich z modem.",
                cx, 58, 0xFF888888);

        // podglad 3D modelu (po prawej)
        class_310 mc = class_310.method_1551();
        // The preview box spans from 86 to 16 pixels left of the right edge and from y 26 to 126.
        int x0 = this.field_22789 - 86, y0 = 26, x1 = this.field_22789 - 16, y1 = 126;
        g.method_25294(x0, y0, x1, y1, 0x66101018);
        g.method_49601(x0, y0, x1 - x0, y1 - y0, 0xFF5A4A8A);
        // While a GEO selection exists the preview is set again on every frame; otherwise it is
        // cleared and a "model" placeholder is drawn.
        ContentState sel = DisguiseState.buildSelected();
        if (sel != null && sel.isGeo() && mc.field_1724 != null) {
            ContentRuntime.setPreview(mc.field_1724.method_5667(), sel);
            try { class_490.method_2486(g, x0, y0, x1, y1, 34, 0.0625F, mx, my, mc.field_1724); }
            catch (Throwable ignored) {}
        } else {
            ContentRuntime.clearPreview();
            g.method_51433(this.field_22793, "model", x0 + 18, 70, 0xFF888888, false);
        }
    }

    /**
     * Clears the preview before closing so that it does not outlast the screen.
     */
    @Override public void method_25419() {
        ContentRuntime.clearPreview();
        class_310.method_1551().method_1507(null);
    }
}
