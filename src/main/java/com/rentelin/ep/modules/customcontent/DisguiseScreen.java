/*
 * Screen for choosing and applying a disguise. Its init pass builds every widget from
 * DisguiseState's static fields, so toggles and picks survive the full rebuild triggered through
 * method_41843; only the scroll position top lives in the instance. Asset buttons show a five-row
 * window of AssetStore.list(), picking writes the selection, the text fields write scale and y
 * offset as typed, and the NALOZ and ZDEJMIJ buttons resolve a target and apply or clear. Each
 * render frame refreshes or clears ContentRuntime's preview so the boxed player model shows the
 * selected GEO model.
 */
package com.rentelin.ep.modules.customcontent;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Permissions;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_640;

/** Zakladka "Disguise": wybor assetu albo moba, parametry przebrania i nakladanie na cel. */
public final class DisguiseScreen extends class_437 {
    public DisguiseScreen() { super(class_2561.method_43470("Custom Content - Disguise")); }

    /** Tyle assetow miesci sie nad przyciskami; reszta po przewinieciu kolkiem. */
    private static final int MAX_ASSETS = 5;
    /** Pierwszy widoczny asset; -1 = ostatnie (najnowsze). */
    private int top = -1;

    /**
     * Created anew, and empty, in each init pass; apply reads its text.
     */
    private class_342 targetField;

    @Override
    protected void method_25426() {
        for (class_4185 b : CustomContentTabs.build(this.field_22789, CustomContentTabs.Tab.DISGUISE)) this.method_37063(b);
        int cx = this.field_22789 / 2;

        List<AssetStore.Entry> all = AssetStore.list();
        // With 8 assets max is 3, so top -1 becomes 3 and rows show entries 3 to 7, the newest
        // five; with 3 assets max is 0.
        int max = Math.max(0, all.size() - MAX_ASSETS);
        // The clamp also repairs top when the list has shrunk since the last pass.
        if (top < 0 || top > max) top = max;
        List<AssetStore.Entry> shown = all.subList(top, Math.min(all.size(), top + MAX_ASSETS));
        int by = 58;
        for (AssetStore.Entry e : shown) {
            // A row is marked when its id is the selected model or texture.
            boolean sel = e.id.equals(DisguiseState.lastGeoId) || e.id.equals(DisguiseState.lastTextureId);
            this.method_37063(class_4185.method_46430(class_2561.method_43470((sel ? "\u25B6 " : "")
                    + e.kind + "  " + AssetStore.shortId(e.id) + "  " + e.fileName), b -> pick(e))
                    .method_46434(cx - 130, by, 260, 18).method_46431());
            by += 20;
        }

        by = 58 + MAX_ASSETS * 20;
        // This row sits at 58 + 5 * 20 = 158 however many assets are shown; the picker gets this
        // screen as its parent.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zmien w moba"),
                b -> class_310.method_1551().method_1507(new EntityPickerScreen(this)))
                .method_46434(cx - 130, by, 126, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470(
                "Ramiona: " + (DisguiseState.lastSlim ? "SLIM" : "WIDE")), b -> {
                    // The toggle is static, so the rebuilt label reads the new value.
                    DisguiseState.lastSlim = !DisguiseState.lastSlim;
                    this.method_41843();
                }).method_46434(cx + 4, by, 126, 20).method_46431());

        by += 24;
        class_342 scale = new class_342(this.field_22793, cx - 130, by, 60, 18, class_2561.method_43470("skala"));
        scale.method_47404(class_2561.method_43470("skala"));
        scale.method_1852(String.valueOf(DisguiseState.lastScale));
        scale.method_1863(s -> {
            Float v = parse(s);
            // Only values from 0.05 to 10 are taken; "0,5" becomes 0.5 through parse, while "20"
            // or text is ignored and the old scale stays.
            if (v != null && v >= 0.05f && v <= 10f) DisguiseState.lastScale = v;
        });
        this.method_37063(scale);
        class_342 yOff = new class_342(this.field_22793, cx - 66, by, 60, 18, class_2561.method_43470("y"));
        yOff.method_47404(class_2561.method_43470("y offset"));
        yOff.method_1852(String.valueOf(DisguiseState.lastYOff));
        yOff.method_1863(s -> {
            Float v = parse(s);
            // Any number is taken for the y offset, negative included.
            if (v != null) DisguiseState.lastYOff = v;
        });
        this.method_37063(yOff);
        this.method_37063(class_4185.method_46430(class_2561.method_43470(
                "Nick nad przebranym: " + (DisguiseState.showNametagOnDisguised ? "TAK" : "NIE")), b -> {
                    DisguiseState.showNametagOnDisguised = !DisguiseState.showNametagOnDisguised;
                    this.method_41843();
                }).method_46434(cx + 4, by, 126, 20).method_46431());

        by += 24;
        targetField = new class_342(this.field_22793, cx - 130, by, 126, 18, class_2561.method_43470("cel"));
        targetField.method_47404(class_2561.method_43470("nick celu (puste = ja)"));
        // A target nick is limited to 16 characters.
        targetField.method_1880(16);
        this.method_37063(targetField);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("NALOZ"), b -> apply(true))
                .method_46434(cx + 4, by, 60, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("ZDEJMIJ"), b -> apply(false))
                .method_46434(cx + 68, by, 62, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Zamknij"), b -> this.method_25419())
                .method_46434(cx - 60, this.field_22790 - 26, 120, 20).method_46431());
    }

    /**
     * Wybor assetu ustawia rodzaj (lastKind), ktory czytaja zakladki Item i Obiekt: model albo
     * tekstura modelu -> GEO, skora -> SKIN (jak /disguise skin, bez modelu).
     */
    private void pick(AssetStore.Entry e) {
        // GEO keeps the current texture, SKIN drops any model, and every other kind replaces only
        // the texture.
        switch (e.kind) {
            case "GEO" -> DisguiseState.lastGeoId = e.id;
            case "SKIN" -> {
                DisguiseState.lastTextureId = e.id;
                DisguiseState.lastGeoId = "";
            }
            default -> DisguiseState.lastTextureId = e.id;
        }
        // Any kind but SKIN selects GEO.
        DisguiseState.lastKind = "SKIN".equals(e.kind) ? "SKIN" : "GEO";
        this.method_41843();
    }

    /** Kolko przewija liste assetow o jeden wiersz na zabek. */
    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Scrolling up (positive sy) moves toward older assets; the cast drops fractional deltas
        // below 1, and the upper bound is restored by the clamp in the next init pass.
        top = Math.max(0, top - (int) sy);
        this.method_41843();
        return true;
    }

    private void apply(boolean on) {
        // The admin check runs before the target is resolved, for both applying and removing.
        if (!Permissions.adminAllowed()) { DisguiseCommands.chat("Tylko ADMIN.", class_124.field_1061); return; }
        String nick = targetField != null ? targetField.method_1882().trim() : "";
        String who = nick.isEmpty() ? "siebie" : nick;
        // Null when there is no local player or the nick is not in the tab list.
        UUID t = target(nick);
        if (t == null) { DisguiseCommands.chat("Nie znaleziono gracza online: " + nick, class_124.field_1061); return; }
        if (!on) {
            // Removing needs no selection, only a resolved target.
            DisguiseState.clear(t);
            AuditLog.log("[CustomContent] GUI zdejmij " + who);
            DisguiseCommands.chat("Zdjeto disguise z " + who + ".", class_124.field_1080);
            return;
        }
        // Applying needs a complete selection from buildSelected.
        if (DisguiseState.buildSelected() == null) {
            DisguiseCommands.chat("Najpierw wybierz asset albo moba.", class_124.field_1061);
            return;
        }
        DisguiseState.applyLast(t);
        AuditLog.log("[CustomContent] GUI naloz " + who + " (" + DisguiseState.lastKindDesc() + ")");
        DisguiseCommands.chat("Nalozono disguise na " + who + ". Wszyscy z modem zobacza za ~3s.", class_124.field_1060);
    }

    /** Pusty nick, "self" albo "me" to ja; inaczej gracz z listy tab (bez wielkosci liter). */
    private static UUID target(String nick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return null;
        // The comparison ignores case, so "ME" or "Self" also select the local player.
        if (nick.isEmpty() || nick.equalsIgnoreCase("self") || nick.equalsIgnoreCase("me")) return mc.field_1724.method_5667();
        // Without a network handler no tab list exists, so only self-targeting works.
        if (mc.field_1724.field_3944 == null) return null;
        for (class_640 e : mc.field_1724.field_3944.method_2880())
            if (nick.equalsIgnoreCase(e.method_2966().getName())) return e.method_2966().getId();
        return null;
    }

    private static Float parse(String s) {
        // A comma is accepted as decimal separator; empty or non-numeric text gives null.
        try { return Float.parseFloat(s.trim().replace(',', '.')); } catch (NumberFormatException e) { return null; }
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        super.method_25394(g, mx, my, pt);
        int cx = this.field_22789 / 2;
        g.method_25300(this.field_22793, "§lDisguise — wybierz asset albo moba i naloz na cel", cx, 30, 0xFFE6D2FF);
        g.method_25300(this.field_22793, "§7Wybrane: " + DisguiseState.lastKindDesc()
                + "   nalozone przeze mnie: " + DisguiseState.count()
                + "   od innych: " + DisguiseState.syncedCount(), cx, 44, 0xFFAAAAAA);
        if (AssetStore.list().isEmpty())
            g.method_25300(this.field_22793, "§8Brak assetow - /disguise skin|texture|geojson|bbmodel <plik>", cx, 62, 0xFF888888);

        class_310 mc = class_310.method_1551();
        // Preview box is 70 wide and 100 tall, 16 pixels from the right edge.
        int x0 = this.field_22789 - 86, y0 = 26, x1 = this.field_22789 - 16, y1 = 126;
        g.method_25294(x0, y0, x1, y1, 0x66101018);
        g.method_49601(x0, y0, x1 - x0, y1 - y0, 0xFF5A4A8A);
        ContentState sel = DisguiseState.buildSelected();
        if (sel != null && sel.isGeo() && mc.field_1724 != null) {
            // Set on every frame, so the preview stays inside ContentRuntime's short time limit
            // only while this screen is drawn.
            ContentRuntime.setPreview(mc.field_1724.method_5667(), sel);
            // Any failure while drawing the model is ignored, leaving just the empty box.
            try { class_490.method_2486(g, x0, y0, x1, y1, 34, 0.0625F, mx, my, mc.field_1724); }
            catch (Throwable ignored) {}
        } else {
            // A non-GEO selection clears the preview at once instead of waiting for it to expire.
            ContentRuntime.clearPreview();
            g.method_51433(this.field_22793, "model", x0 + 18, 70, 0xFF888888, false);
        }
    }

    @Override public void method_25419() {
        // Clears the preview immediately so the local player is not drawn with it after the screen
        // closes.
        ContentRuntime.clearPreview();
        class_310.method_1551().method_1507(null);
    }
}
