/*
 * A settings panel that lists a fixed set of options, one row each. Every row pairs a grey
 * description on the left with a button on the right. Most buttons flip or cycle a field on the
 * shared SyriRiaConfig instance and save the whole config at once. One row changes a flag on
 * Streamer, and another opens ChangelogScreen with this screen as its argument. All positions come
 * from panelX, panelY, btnX and rowY, so buttons and labels stay in line when the panel is centred
 * in field_22789 by field_22790.
 */
package dev.syriria;

import com.rentelin.nametagmod.Streamer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Ustawienia moda. Otwierane komendami: /eap, /eaplus
 * albo klawiszem menu.
 */
public class SettingsScreen extends class_437 {

    /**
     * The panel is 380 by 300 pixels. With field_22789 = 800, panelX gives (800 - 380) / 2 = 210.
     */
    private static final int PANEL_W  = 380;
    private static final int PANEL_H  = 300;
    private static final int BTN_W    = 150;
    private static final int BTN_H    = 20;
    private static final int ROW_GAP  = 8;
    /**
     * The first row starts 44 pixels below the panel top. This leaves room for the title at py+14
     * and the separator line at py+28.
     */
    private static final int FIRST_ROW_Y = 44;

    public SettingsScreen() {
        // This title string is the same text that the render method draws by hand with its own
        // formatting.
        super(class_2561.method_43470("Extreme Plus - Ustawienia"));
    }

    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int panelY() { return (this.field_22790 - PANEL_H) / 2; }

    /**
     * Buttons are right-aligned with a 12-pixel margin. panelX + 380 - 150 - 12 = panelX + 218, so
     * a button ends at panelX + 368.
     */
    private int btnX()       { return panelX() + PANEL_W - BTN_W - 12; }
    /**
     * Rows are 28 pixels apart (20-pixel button plus 8-pixel gap). Row 6, the last one, starts at
     * panelY + 44 + 168 = panelY + 212 and ends at panelY + 232. That is clear of the close button
     * at panelY + 270.
     */
    private int rowY(int row) { return panelY() + FIRST_ROW_Y + row * (BTN_H + ROW_GAP); }

    @Override
    protected void method_25426() {
        // This snapshot is read only for the starting labels. Each click handler calls get() again
        // and reads the current values.
        SyriRiaConfig cfg = SyriRiaConfig.get();

        // 0: FAWE mode cycle
        method_37063(class_4185.method_46430(
                class_2561.method_43470(faweLabel(cfg.faweMode)), btn -> {
                    SyriRiaConfig c = SyriRiaConfig.get();
                    // The cycle goes show → replace → hide → show. An unknown or null value goes
                    // to show.
                    c.faweMode = nextFaweMode(c.faweMode);
                    // save() writes every config field to syriria.json, not only the one just
                    // changed.
                    c.save();
                    // The label is rebuilt from the stored value, so the button text always
                    // matches what was saved.
                    btn.method_25355(class_2561.method_43470(faweLabel(c.faweMode)));
                }
        ).method_46434(btnX(), rowY(0), BTN_W, BTN_H).method_46431());

        // 1: Scroll+klik toggle
        method_37063(class_4185.method_46430(
                class_2561.method_43470(scrollLabel(cfg.scrollClick)), btn -> {
                    SyriRiaConfig c = SyriRiaConfig.get();
                    // Each boolean toggle below follows the same order: flip, save, relabel.
                    c.scrollClick = !c.scrollClick;
                    c.save();
                    btn.method_25355(class_2561.method_43470(scrollLabel(c.scrollClick)));
                }
        ).method_46434(btnX(), rowY(1), BTN_W, BTN_H).method_46431());

        // 2: Streamers toggle
        method_37063(class_4185.method_46430(
                class_2561.method_43470(streamersLabel(cfg.showStreamers)), btn -> {
                    SyriRiaConfig c = SyriRiaConfig.get();
                    c.showStreamers = !c.showStreamers;
                    c.save();
                    btn.method_25355(class_2561.method_43470(streamersLabel(c.showStreamers)));
                }
        ).method_46434(btnX(), rowY(2), BTN_W, BTN_H).method_46431());

        // 3: Wymus stream (forceLive)
        method_37063(class_4185.method_46430(
                class_2561.method_43470(forceLabel(Streamer.forceLive)), btn -> {
                    // This flag lives on Streamer and is changed through its setter, not through
                    // SyriRiaConfig, so it is not saved here.
                    boolean nv = !Streamer.forceLive;
                    // Streamer.forceLive is read directly for the starting label. The new value nv
                    // is what gets shown after the click.
                    Streamer.setForceLive(nv);
                    btn.method_25355(class_2561.method_43470(forceLabel(nv)));
                }
        ).method_46434(btnX(), rowY(3), BTN_W, BTN_H).method_46431());

        // 4: Custom tab toggle
        method_37063(class_4185.method_46430(
                class_2561.method_43470(customTabLabel(cfg.customTab)), btn -> {
                    SyriRiaConfig c = SyriRiaConfig.get();
                    c.customTab = !c.customTab;
                    c.save();
                    btn.method_25355(class_2561.method_43470(customTabLabel(c.customTab)));
                }
        ).method_46434(btnX(), rowY(4), BTN_W, BTN_H).method_46431());

        // 5: Kropka MOD (czerwona kropka przy graczach z modem)
        method_37063(class_4185.method_46430(
                class_2561.method_43470(modDotLabel(cfg.showModDot)), btn -> {
                    SyriRiaConfig c = SyriRiaConfig.get();
                    c.showModDot = !c.showModDot;
                    c.save();
                    btn.method_25355(class_2561.method_43470(modDotLabel(c.showModDot)));
                }
        ).method_46434(btnX(), rowY(5), BTN_W, BTN_H).method_46431());

        // 6: Pokaz changelog
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Pokaz changelog"),
                btn -> this.field_22787.method_1507(new ChangelogScreen(this))
        ).method_46434(btnX(), rowY(6), BTN_W, BTN_H).method_46431());

        // Zamknij
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Zamknij"),
                btn -> method_25419()
        ).method_46434(panelX() + (PANEL_W - BTN_W) / 2, panelY() + PANEL_H - BTN_H - 10, BTN_W, BTN_H).method_46431());
    }

    // --- Labels ---
    private static String faweLabel(String mode) {
        // With the default faweMode "replace", this shows "FAWE: Akcja", because faweDisplay has
        // no case for replace.
        return "FAWE: " + faweDisplay(mode);
    }
    private static String faweDisplay(String mode) {
        // equalsIgnoreCase is called on the literal, so a null mode falls through to "Akcja" with
        // no exception.
        if ("show".equalsIgnoreCase(mode))   return "pokaz";
        if ("hide".equalsIgnoreCase(mode))   return "ukryj";
        return "Akcja";
    }
    private static String nextFaweMode(String current) {
        // A matching checklist: "SHOW" moves to replace, "replace" moves to hide, and anything
        // else, including "hide", null or a typo, moves to show.
        if ("show".equalsIgnoreCase(current))    return "replace";
        if ("replace".equalsIgnoreCase(current)) return "hide";
        return "show";
    }

    private static String scrollLabel(boolean on)      { return "Scroll-klik: "  + (on ? "ON" : "OFF"); }
    private static String streamersLabel(boolean on)   { return "Streamerzy: "   + (on ? "ON" : "OFF"); }
    private static String forceLabel(boolean on)       { return "Wymus stream: " + (on ? "ON" : "OFF"); }
    private static String customTabLabel(boolean on)   { return "Custom tab: "   + (on ? "ON" : "OFF"); }
    private static String modDotLabel(boolean on)      { return "Kropka MOD: "   + (on ? "ON" : "OFF"); }

    private void reloadChunks() {
        if (field_22787 != null && field_22787.field_1769 != null) field_22787.field_1769.method_3279();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The panel origin is computed once per frame. panelX and panelY depend on the current
        // screen size, so a resize moves everything together.
        int px = panelX();
        int py = panelY();
        // Tlo
        graphics.method_25294(px, py, px + PANEL_W, py + PANEL_H, 0xE8101010);
        // A 0xFF5599FF outline is drawn over the same rectangle as the translucent 0xE8101010
        // fill.
        graphics.method_49601(px, py, PANEL_W, PANEL_H, 0xFF5599FF);

        // Tytul
        class_2561 title = class_2561.method_43470("Extreme Plus - Ustawienia")
                .method_27695(class_124.field_1075, class_124.field_1067);
        // The title is drawn with a shadow at a 12-pixel inset, the same left margin used by the
        // row labels.
        graphics.method_51439(this.field_22793, title, px + 12, py + 14, 0xFFFFFFFF, true);

        // Linia oddzialowa
        graphics.method_25294(px + 12, py + 28, px + PANEL_W - 12, py + 29, 0xFF333355);

        // Opisy obok przyciskow
        drawLabel(graphics, "Wiadomosci [FAWE]", 0);
        // The row indices here must match the rowY indices used for the buttons in method_25426,
        // or descriptions sit beside the wrong buttons.
        drawLabel(graphics, "Scroll-klik na gracza otwiera panel", 1);
        drawLabel(graphics, "Wyswietlanie streamerow (fioletowy glow)", 2);
        drawLabel(graphics, "Wymus wlasny stream na zywo (bossbar + glow)", 3);
        drawLabel(graphics, "Customowy tablist pod TAB (TP/info)", 4);
        drawLabel(graphics, "Czerwona kropka przy graczach z modem (tylko MOD)", 5);
        drawLabel(graphics, "Historia zmian (opublikowane wersje)", 6);

        // The superclass call comes last so the buttons are drawn on top of the panel fill and the
        // labels.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    private void drawLabel(class_332 graphics, String text, int row) {
        // The +6 offset sets the text down inside the 20-pixel row height. For row 0 the text sits
        // at panelY + 50.
        int ty = rowY(row) + 6;
        graphics.method_51439(
                this.field_22793,
                class_2561.method_43470(text).method_27692(class_124.field_1080),
                panelX() + 12, ty, 0xFFFFFFFF, false);
    }

    /**
     * The usual background is replaced by a 0x88000000 dim over the whole area.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Polprzezroczyste przyciemnienie zamiast domyslnego tla
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
    }

    @Override
    public boolean method_25421() { return false; }
}
