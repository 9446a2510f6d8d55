package dev.syriria;

import com.rentelin.ep.modules.voice.VoiceModule;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

import org.jetbrains.annotations.Nullable;

/**
 * Info panel for a single player: skin portrait on the left, name,
 * tab-list name and distance underneath, a grid of management
 * actions on the right and the player's recent messages at the bottom.
 *
 * Each button formats the configured command template with {name}
 * substituted, then sends it as a chat command.
 */
public class PlayerInfoScreen extends class_437 {

    @Nullable private final class_640 info;
    private final String resolvedName;
    /** Account name, for the client-side actions (POV, VC MUTE/UNMUTE) that look players up by it. */
    private final String accountName;
    private final boolean offline;

    private static final int PANEL_W = 420;
    private static final int PANEL_H = 348;
    private static final int SKIN_SIZE = 96;
    private static final int BTN_W = 100;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 4;
    private static final int CHATBOX_H = 52;
    private static final int CHATBOX_PAD = 6;
    private static final int SCROLLBAR_W = 5;

    private int scrollOffset = 0;
    private int lastTotalLines = 0;
    private int lastVisibleLines = 0;

    public PlayerInfoScreen(class_640 info) {
        super(class_2561.method_43470("Player Info"));
        this.info = info;
        // An online entry is shown under its resolved name, which is also the name substituted
        // into every server-command template.
        this.resolvedName = NameResolver.resolve(info);
        this.accountName = info.method_2966().getName();
        this.offline = false;
    }

    /** Offline variant — for a nick without a player list entry. */
    public PlayerInfoScreen(String nick) {
        super(class_2561.method_43470("Player Info"));
        this.info = null;
        this.resolvedName = nick;
        this.accountName = nick;
        // The offline screen has no list entry, so distance, tab name and UUID-keyed history are
        // all unavailable.
        this.offline = true;
        // Request the skin up front so it can be ready for rendering.
        OfflineSkinLoader.getOrRequest(nick);
    }

    private int panelX() { return (this.field_22789 - PANEL_W) / 2; }
    private int panelY() { return (this.field_22790 - PANEL_H) / 2; }

    @Override
    protected void method_25426() {
        // Buttons start 20 px right of the 96 px portrait, which itself sits 20 px inside the
        // panel.
        int btnAreaX = panelX() + 20 + SKIN_SIZE + 20; // to the right of skin
        int btnAreaY = panelY() + 36;

        SyriRiaConfig cfg = SyriRiaConfig.get();

        // Column 0, rows 0-4: GLOSSY  TP  POV  EKWIPUNEK  ENDERCHEST
        addRow(0, 0, btnAreaX, btnAreaY, "*", "GLOSSY", 0xFFAA44CC, () -> sendSimple(cfg.cmdGlossy));
        addRow(1, 0, btnAreaX, btnAreaY, ">", "TP", 0xFF227722, () -> sendSimple(cfg.cmdTp));
        addRow(2, 0, btnAreaX, btnAreaY, "o", "POV", 0xFF224488, () -> sendSimple(cfg.cmdPov.replace("{name}", accountName)));
        addRow(3, 0, btnAreaX, btnAreaY, "=", "EKWIPUNEK", 0xFFB8860B, () -> sendSimple(cfg.cmdInvsee));
        addRow(4, 0, btnAreaX, btnAreaY, "~", "ENDERCHEST", 0xFF553388, () -> sendSimple(cfg.cmdEcsee));

        // Column 1, rows 0-4: TPHERE  KILL  MUTE  KICK  BAN
        addRow(0, 1, btnAreaX, btnAreaY, "<", "TPHERE", 0xFF118844, () -> sendSimple(cfg.cmdTphere));
        addRow(1, 1, btnAreaX, btnAreaY, "x", "KILL", 0xFFAA2222, () -> sendSimple(cfg.cmdKill));
        addRow(2, 1, btnAreaX, btnAreaY, "/", "MUTE", 0xFFCC8800, () -> promptMute(cfg.cmdMute));
        addRow(3, 1, btnAreaX, btnAreaY, "!", "KICK", 0xFFCC5500, () -> promptKick(cfg.cmdKick));
        addRow(4, 1, btnAreaX, btnAreaY, "#", "BAN", 0xFF880000, () -> promptBan(cfg.cmdBan));

        // Row 5: MULTIKONTA  HISTORIA
        addRow(5, 0, btnAreaX, btnAreaY, "@", "MULTIKONTA", 0xFF3A7BAF, () -> sendSimple(cfg.cmdMulti));
        addRow(5, 1, btnAreaX, btnAreaY, "?", "HISTORIA", 0xFF6A5ACD, () -> sendSimple(cfg.cmdHistory));

        // Row 6: voice chat mute / unmute.
        addRow(6, 0, btnAreaX, btnAreaY, "v", "VC MUTE", 0xFF55AA88, () -> promptVoiceMute());
        // Unmute sends zero minutes and an empty reason and closes the screen without logging,
        // unlike the command buttons.
        addRow(6, 1, btnAreaX, btnAreaY, "V", "VC UNMUTE", 0xFF558899, () -> {
            VoiceModule.INSTANCE
                .triggerGlobalMute(accountName, false, 0, "");
            // Closes immediately with no confirmation prompt.
            method_25419();
        });

        // Close button centred at bottom of panel.
        int closeY = panelY() + PANEL_H - BTN_H - 8;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Zamknij"),
            b -> this.method_25419())
            .method_46434(panelX() + (PANEL_W - BTN_W) / 2, closeY, BTN_W, BTN_H).method_46431());
    }

    private void addRow(int row, int col, int areaX, int areaY, String icon, String label, int color, Runnable action) {
        // Two columns 104 px apart; rows are 24 px apart, so row 6 sits 144 px below the first
        // row.
        int bx = areaX + col * (BTN_W + BTN_GAP);
        int by = areaY + row * (BTN_H + BTN_GAP);
        this.method_37063(new ActionButton(bx, by, BTN_W, BTN_H, icon, label, color, action));
    }

    private void sendSimple(String template) {
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return;
        if (this.field_22787.field_1724.field_3944 == null) return;
        // Only {name} is replaced; any other placeholder in a simple template is sent as written.
        String cmd = template.replace("{name}", resolvedName);
        this.field_22787.field_1724.field_3944.method_45730(cmd);
        log(cmd);
        // Closing happens only after a send; if there is no player or connection the method
        // returns early and the screen stays open.
        this.method_25419();
    }

    private void promptVoiceMute() {
        // The PromptScreen returns to this screen after submit, so the panel stays open after
        // prompted actions.
        this.field_22787.method_1507(new PromptScreen(this, "VC MUTE " + resolvedName, List.of(
            PromptScreen.Field.text("minuty (0 = bezterminowo)", "30"),
            PromptScreen.Field.text("powod", "")
        ), vals -> {
            String minuty = vals[0].trim();
            String reason = vals[1].trim();
            int parsed;
            // A minute value that is not a whole number mutes no one; only 0 mutes indefinitely,
            // as the prompt label says.
            try { parsed = Integer.parseInt(minuty); } catch (NumberFormatException e) {
                if (this.field_22787.field_1724 != null) this.field_22787.field_1724.method_7353(
                    class_2561.method_43470("[ExtremePlus Voice] Zla liczba minut: '" + minuty + "'.")
                        .method_27692(class_124.field_1061), false);
                return;
            }
            VoiceModule.INSTANCE
                .triggerGlobalMute(accountName, true, parsed, reason);
        }));
    }

    private void promptMute(String template) {
        this.field_22787.method_1507(new PromptScreen(this, "MUTE " + resolvedName, List.of(
            PromptScreen.Field.text("czas", "1h"),
            PromptScreen.Field.text("powod", "")
        ), vals -> {
            // Field values are substituted unchanged, without trimming, so spaces typed by the
            // operator end up in the command.
            String cmd = template.replace("{name}", resolvedName)
                .replace("{czas}", vals[0])
                .replace("{powod}", vals[1]);
            sendCommand(cmd);
        }));
    }

    private void promptKick(String template) {
        this.field_22787.method_1507(new PromptScreen(this, "KICK " + resolvedName, List.of(
            PromptScreen.Field.text("powod", "")
        ), vals -> {
            String cmd = template.replace("{name}", resolvedName).replace("{powod}", vals[0]);
            sendCommand(cmd);
        }));
    }

    private void promptBan(String template) {
        this.field_22787.method_1507(new PromptScreen(this, "BAN " + resolvedName, List.of(
            PromptScreen.Field.toggle("widocznosc", "false",
                "niewidoczny (tylko admin)", "widoczny (wszyscy)"),
            PromptScreen.Field.text("czas", "7d"),
            PromptScreen.Field.text("powod", "")
        ), vals -> {
            // The toggle field arrives as the text "true" or "false" and is written into {ipban}
            // as that text.
            String cmd = template.replace("{name}", resolvedName)
                .replace("{ipban}", vals[0])
                .replace("{czas}", vals[1])
                .replace("{powod}", vals[2]);
            sendCommand(cmd);
        }));
    }

    private void sendCommand(String cmd) {
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return;
        if (this.field_22787.field_1724.field_3944 == null) return;
        // Unlike sendSimple this does not close the screen.
        this.field_22787.field_1724.field_3944.method_45730(cmd);
        log(cmd);
    }

    private void log(String cmd) {
        if (!SyriRiaConfig.get().logToChat) return;
        if (this.field_22787 == null || this.field_22787.field_1705 == null) return;
        // The logged text adds a leading slash, so it shows the command in the form it would be
        // typed.
        this.field_22787.field_1705.method_1743().method_1812(
            class_2561.method_43470("[syriria] /" + cmd).method_27692(class_124.field_1080));
    }

    private String distanceText() {
        if (info == null) return "offline (inny sektor)";
        if (this.field_22787 == null || this.field_22787.field_1724 == null || this.field_22787.field_1687 == null) return "n/a";
        // Only players in the loaded world are found; an entry on the list but out of range shows
        // "n/a".
        class_1657 other = this.field_22787.field_1687.method_18470(info.method_2966().getId());
        if (other == null) return "n/a";
        double d = this.field_22787.field_1724.method_5739(other);
        return String.format("%.1fm", d);
    }

    private class_8685 currentSkin() {
        // Online: read live skin.
        if (info != null) {
            try {
                // Failures reading the live skin are swallowed so the code falls through to the
                // offline lookup.
                return info.method_52810();
            } catch (Throwable ignored) {}
        }
        // Offline: try the OfflineSkinLoader cache first, then fall
        // back to a default skin derived from the UUID so the panel
        // always renders something.
        class_8685 offlineSkin =
            OfflineSkinLoader.getOrRequest(resolvedName);
        if (offlineSkin != null) return offlineSkin;
        UUID uuid = OfflineSkinLoader.getUuid(resolvedName);
        // Without a cached UUID the default skin comes from a name-based UUID of "OfflinePlayer:"
        // plus the name, so the same nick always gets the same default skin.
        return class_1068.method_4648(
            uuid != null ? uuid : UUID.nameUUIDFromBytes(("OfflinePlayer:" + resolvedName).getBytes()));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        int px = panelX(), py = panelY();
        // Panel background + border.
        graphics.method_25294(px, py, px + PANEL_W, py + PANEL_H, 0xE8101010);
        graphics.method_49601(px, py, PANEL_W, PANEL_H, 0xFF5599FF);

        // Header
        class_2561 title = class_2561.method_43470("Zarzadzanie graczem" + (offline ? " (offline)" : "")).method_27695(class_124.field_1075, class_124.field_1067);
        int tw = this.field_22793.method_27525(title);
        graphics.method_51439(this.field_22793, title, px + (PANEL_W - tw) / 2, py + 10, 0xFFFFFFFF, true);

        // Skin
        int skinX = px + 20;
        int skinY = py + 36;
        try {
            class_7532.method_52722(graphics, currentSkin(), skinX, skinY, SKIN_SIZE);
        } catch (Throwable ignored) {
            // Skip the portrait rather than crash.
        }

        // Name + distance under the skin
        int textX = skinX;
        int textY = skinY + SKIN_SIZE + 8;
        graphics.method_51439(this.field_22793, class_2561.method_43470(resolvedName).method_27695(class_124.field_1068, class_124.field_1067), textX, textY, 0xFFFFFFFF, true);
        if (info != null) {
            // Tab-list display name; may be wider than the panel and is not truncated.
            class_2561 raw = info.method_2971();
            if (raw != null) {
                graphics.method_51439(this.field_22793, raw, textX, textY + 12, 0xFFFFFFFF, true);
            }
        } else {
            graphics.method_51439(this.field_22793, class_2561.method_43470("(inny sektor)").method_27692(class_124.field_1063), textX, textY + 12, 0xFFFFFFFF, true);
        }
        class_2561 dist = class_2561.method_43470("dystans: " + distanceText()).method_27692(class_124.field_1080);
        graphics.method_51439(this.field_22793, dist, textX, textY + 24, 0xFFFFFFFF, true);

        // Per-player message history scrollbox (bottom-left).
        renderChatBox(graphics);

        // Called last so buttons draw over the panel background and text.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    /** Message-history box geometry, just above the Close button. */
    private int chatX() { return panelX() + CHATBOX_PAD; }
    /**
     * The box ends 12 px plus the button height above the panel bottom, leaving room for the 20 px
     * close button placed 8 px from the bottom.
     */
    private int chatY() { return panelY() + PANEL_H - BTN_H - 12 - CHATBOX_H; }
    private int chatW() { return PANEL_W - CHATBOX_PAD * 2; }
    private int chatH() { return CHATBOX_H; }

    /**
     * Render the per-player message-history scrollbox at the panel's
     * bottom-left, just above the Close button. Wraps long messages
     * across multiple lines via {@link net.minecraft.class_327#method_1728},
     * shows the latest lines by default, and supports
     * mouse-wheel scrolling via {@link #method_25401}.
     */
    private void renderChatBox(class_332 graphics) {
        int cx = chatX(), cy = chatY(), cw = chatW(), ch = chatH();
        // Frame + header
        graphics.method_25294(cx, cy, cx + cw, cy + ch, 0xCC000000);
        graphics.method_49601(cx, cy, cw, ch, 0xFF444444);
        class_2561 header = class_2561.method_43470("Wiadomosci od " + resolvedName)
            .method_27692(class_124.field_1065);
        graphics.method_51439(this.field_22793, header, cx + 4, cy + 3, 0xFFFFFFFF, false);

        // Messages render width — leave room for the scrollbar on the right.
        int lineH = 9;
        // 8 px for padding and 2 px for the gap beside the 5 px scrollbar; with a 408 px box that
        // leaves 393 px of text.
        int textW = cw - 8 - SCROLLBAR_W - 2;
        int headerH = 14;
        // With a 52 px box this gives (52-14-2)/9 = 4 visible lines; never less than one.
        int visibleLines = Math.max(1, (ch - headerH - 2) / lineH);

        // Pull history (by UUID when online; by nick otherwise).
        Deque<class_2561> messages = info != null
            ? ChatHistory.get(info.method_2966().getId())
            : ChatHistory.getByName(resolvedName);

        // Wrap-expand into per-line buckets so scrolling is line-by-line
        // instead of message-by-message.
        List<class_5481> allLines = new ArrayList<>();
        for (class_2561 msg : messages) {
            allLines.addAll(this.field_22793.method_1728(msg, textW));
        }
        // Stored for the scroll handler, which runs between frames and needs the sizes from the
        // last render.
        lastTotalLines = allLines.size();
        lastVisibleLines = visibleLines;

        if (allLines.isEmpty()) {
            graphics.method_51439(this.field_22793,
                class_2561.method_43470("(brak wiadomosci)")
                    .method_27692(class_124.field_1063),
                cx + 4, cy + headerH, 0xFFFFFFFF, false);
            // Resets the offset so later messages open at the newest line.
            scrollOffset = 0;
            return;
        }

        // Clamp scrollOffset into valid range (message list may have shrunk).
        int maxScroll = Math.max(0, allLines.size() - visibleLines);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;

        // Render slice — scrollOffset = 0 is bottom (latest), positive
        // values scroll up toward older messages.
        int endLine = allLines.size() - scrollOffset;
        int startLine = Math.max(0, endLine - visibleLines);
        int drawY = cy + headerH;
        for (int i = startLine; i < endLine; i++) {
            graphics.method_51430(this.field_22793, allLines.get(i), cx + 4, drawY, 0xFFCCCCCC, false);
            drawY += lineH;
        }

        // Scrollbar indicator on the right (only when content overflows).
        if (maxScroll > 0) {
            int trackX = cx + cw - SCROLLBAR_W - 1;
            int trackY = cy + headerH;
            int trackH = visibleLines * lineH;
            graphics.method_25294(trackX, trackY, trackX + SCROLLBAR_W, trackY + trackH,
                0x66222222);
            // The thumb is proportional to the visible share, for example 36 px track, 4 of 12
            // lines gives 12 px; never smaller than 8 px.
            int thumbH = Math.max(8, trackH * visibleLines / allLines.size());
            // scrollOffset = 0 (bottom) → thumb at bottom of track;
            // scrollOffset = max (top) → thumb at top.
            int thumbY = trackY + (trackH - thumbH) * (maxScroll - scrollOffset) / maxScroll;
            graphics.method_25294(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH,
                0xFFAAAAAA);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                       double horizontalAmount, double verticalAmount) {
        if (!isOverChatbox(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // verticalAmount > 0 = wheel up = scroll toward older → increase offset.
        int step = (int) Math.signum(verticalAmount);
        scrollOffset += step;
        // Uses the last rendered sizes, so the clamp may be one frame out of date; render clamps
        // again.
        int maxScroll = Math.max(0, lastTotalLines - lastVisibleLines);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
        return true;
    }

    private boolean isOverChatbox(double mx, double my) {
        return mx >= chatX() && mx < chatX() + chatW()
            && my >= chatY() && my < chatY() + chatH();
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0x88000000);
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

}
