/*
 * Shows a changelog that a daemon thread fetches over HTTP and parses from JSON. Entries whose
 * version has not been released to this client are dropped. The loader publishes its result
 * through the volatile entries or error fields, and the render thread reads them every frame.
 * Rendering draws the panel and the list, and recomputes maxScroll from the drawn height. The
 * scroll handler then clamps against that value. Closing returns to the parent screen.
 */
package dev.syriria;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.Updater;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Full-screen scrollable changelog. Versions the running client hasn't
 * received yet (see Updater.isReleased) are filtered out.
 */
public class ChangelogScreen extends class_437 {

    private static final String CHANGELOG_URL = "https://updates.example/changelog.php";
    private static final int PANEL_W = 460;

    private static final class Entry {
        final String version; final String date; final List<String> changes;
        Entry(String version, String date, List<String> changes) { this.version = version; this.date = date; this.changes = changes; }
    }

    private final class_437 parent;
    /**
     * Written by the loader thread and read by the render thread, so the field is volatile. Error
     * takes priority over entries when drawing.
     */
    private volatile List<Entry> entries = null;     // null = loading, empty = no released entries
    private volatile String error = null;
    private int scroll = 0;
    /**
     * Computed during render; it stays 0 until the first frame, so early wheel events keep scroll
     * at 0.
     */
    private int maxScroll = 0;

    public ChangelogScreen(class_437 parent) {
        super(class_2561.method_43470("Extreme Plus - Changelog"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Zamknij"), b -> method_25419())
            .method_46434((this.field_22789 - 150) / 2, this.field_22790 - 30, 150, 20).method_46431());
        // Once a result or an error exists, running init again keeps it instead of fetching a
        // second time.
        if (entries == null && error == null) startLoad();
    }

    private void startLoad() {
        Thread t = new Thread(() -> {
            try {
                HttpClient client = EpHttp.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
                // The timestamp makes each request URL different, so a response cached by URL is
                // not reused.
                HttpRequest req = HttpRequest.newBuilder(
                        URI.create(EpHttp.url(CHANGELOG_URL) + "?t=" + System.currentTimeMillis()))
                    .timeout(Duration.ofSeconds(10)).GET().build();
                HttpResponse<String> resp =
                    client.send(req, HttpResponse.BodyHandlers.ofString());
                // A non-200 status leaves entries null, and the screen shows the error line
                // instead.
                if (resp.statusCode() != 200) { error = "Blad pobierania (HTTP " + resp.statusCode() + ")"; return; }
                List<Entry> out = new ArrayList<>();
                // A body that is not a JSON object throws; the catch below then shows the
                // exception class name. A body without a "versions" array produces an empty list,
                // which renders as "no published versions".
                JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
                if (json.has("versions") && json.get("versions").isJsonArray()) {
                    JsonArray arr = json.getAsJsonArray("versions");
                    for (JsonElement el : arr) {
                        if (!el.isJsonObject()) continue;
                        JsonObject o = el.getAsJsonObject();
                        String v = o.has("v") ? o.get("v").getAsString() : "";
                        // Only the text before the first space is checked, so "1.4.2 hotfix" is
                        // tested as "1.4.2".
                        if (!Updater.isReleased(firstToken(v))) continue;   // drop entries not yet released
                        String d = o.has("d") ? o.get("d").getAsString() : "";
                        List<String> ch = new ArrayList<>();
                        if (o.has("c") && o.get("c").isJsonArray())
                            for (JsonElement ce : o.getAsJsonArray("c")) ch.add(ce.getAsString());
                        out.add(new Entry(v, d, ch));
                    }
                }
                // The list is assigned only after it is fully built, so render never iterates a
                // half-filled list.
                entries = out;
            } catch (Exception e) {
                error = "Blad: " + e.getClass().getSimpleName();
            }
        }, "ANC-Changelog");
        // As a daemon thread, a slow fetch does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    private static String firstToken(String v) {
        if (v == null) return "";
        int sp = v.indexOf(' ');
        // A space at index 0 does not count, so " 1.2" is returned unchanged. A string with no
        // space is returned whole.
        return sp > 0 ? v.substring(0, sp) : v;
    }

    /**
     * Centres the 460 px panel: on an 854 px wide screen it starts at x=197.
     */
    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int contentTop() { return 44; }
    /**
     * Leaves 40 px at the bottom for the close button, which is placed at height minus 30.
     */
    private int contentBottom() { return this.field_22790 - 40; }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double dx, double dy) {
        // dy > 0 scrolls the list up.
        scroll -= (int) (dy * 18);
        if (scroll < 0) scroll = 0;
        if (scroll > maxScroll) scroll = maxScroll;
        return true;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        int px = panelX(); int top = contentTop(); int bottom = contentBottom();
        int innerX = px + 14; int innerW = PANEL_W - 28;
        g.method_25294(px, 24, px + PANEL_W, this.field_22790 - 18, 0xE8101010);
        g.method_49601(px, 24, PANEL_W, this.field_22790 - 18 - 24, 0xFF5599FF);
        class_2561 title = class_2561.method_43470("Extreme Plus - Changelog")
            .method_27695(class_124.field_1075, class_124.field_1067);
        g.method_51439(this.field_22793, title, innerX, 32, 0xFFFFFFFF, true);
        g.method_25294(innerX, 42, px + PANEL_W - 14, 43, 0xFF333355);

        // Rows start scroll pixels above the content top, so a larger scroll shifts the list
        // upward.
        int y = top - scroll;
        g.method_44379(px, top, px + PANEL_W, bottom);
        if (error != null) {
            g.method_51433(this.field_22793, error, innerX, y, 0xFFFF6060, false); y += 12;
        } else if (entries == null) {
            g.method_51433(this.field_22793, "Wczytywanie...", innerX, y, 0xFFAAAAAA, false); y += 12;
        } else if (entries.isEmpty()) {
            g.method_51433(this.field_22793, "Brak opublikowanych wersji.", innerX, y, 0xFFAAAAAA, false); y += 12;
        } else {
            for (Entry e : entries) {
                class_2561 head = class_2561.method_43470("v" + e.version)
                    .method_27695(class_124.field_1068, class_124.field_1067)
                    .method_10852(class_2561.method_43470(e.date.isEmpty() ? "" : "   " + e.date)
                        .method_27692(class_124.field_1063));
                // The header takes 12 px. Each wrapped change line takes 10 px, indented 8 px and
                // wrapped to innerW-8. Each entry ends with a 6 px gap.
                g.method_51439(this.field_22793, head, innerX, y, 0xFF7FB0FF, false); y += 12;
                for (String c : e.changes) {
                    List<class_5481> lines = this.field_22793.method_1728(
                        class_2561.method_43470("- " + c).method_27692(class_124.field_1080), innerW - 8);
                    for (class_5481 line : lines) {
                        g.method_51430(this.field_22793, line, innerX + 8, y, 0xFFC8CDD6, false); y += 10;
                    }
                }
                y += 6;
            }
        }
        g.method_44380();
        // Adding scroll back gives the unscrolled height. Example: screen height 240 leaves 156
        // visible pixels (44 to 200), so 300 px of content gives maxScroll 144.
        int contentHeight = (y + scroll) - top;
        maxScroll = Math.max(0, contentHeight - (bottom - top));
        // Clamps again here in case the content shrank or the window was resized since the last
        // scroll.
        if (scroll > maxScroll) scroll = maxScroll;
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Replaces the default background with a translucent black fill over the whole screen.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
    }

    @Override
    public void method_25419() { this.field_22787.method_1507(parent); }

    @Override
    public boolean method_25421() { return false; }
}
