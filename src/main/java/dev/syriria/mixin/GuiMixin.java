/*
 * When Eap is enabled and the open screen is a SyriRiaScreen, takes over class_329.method_55804.
 * It forces field_2015 on with method_1921(true), renders it with the objective from scoreboard
 * slot field_45156, and then cancels the original call. syriria$drawTpButtons rebuilds the grid
 * geometry from the player list to find the row under the mouse. SyriRiaScreen.BUTTONS is shared
 * with that screen: it is cleared on each call and refilled with one TP and one INFO entry for the
 * hovered row, so it is empty when no row is hovered. Button positions come only from this
 * recomputed layout, so changing the sort, the 80-player cap, the 20-row limit or the width sums
 * here moves the buttons relative to what method_1919 drew.
 */
package dev.syriria.mixin;

import dev.syriria.SyriRiaScreen;

import net.minecraft.class_2561;
import net.minecraft.class_274;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link SyriRiaScreen} is open, replaces the HUD's {@code method_55804} with a
 * forced render of {@code field_2015} and draws a "TP" + "i" button pair on the hovered
 * player row, registering them with {@link SyriRiaScreen} so mouse clicks can be dispatched.
 */
@Mixin(class_329.class)
public abstract class GuiMixin {

    @Shadow @Final private class_355 field_2015;
    @Shadow @Final private class_310 field_2035;

    /**
     * While our screen is open, force the overlay visible, render it ourselves
     * and decorate the hovered row with Info + Teleport buttons, then cancel the
     * vanilla call.
     */
    @Inject(method = "method_55804", at = @At("HEAD"), cancellable = true)
    private void syriria$forceTabListAndDecorate(class_332 gfx, class_9779 dt, CallbackInfo ci) {
        if (!dev.syriria.Eap.enabled()) return;
        if (!(field_2035.field_1755 instanceof SyriRiaScreen)) return;
        // The client player's field_3944 supplies the player list, so the takeover is skipped
        // until all three are present, and the original method then runs instead.
        if (field_2035.field_1687 == null || field_2035.field_1724 == null
                || field_2035.field_1724.field_3944 == null) return;

        net.minecraft.class_269 scoreboard = field_2035.field_1687.method_8428();
        var sidebar = scoreboard.method_1189(net.minecraft.class_8646.field_45156);
        field_2015.method_1921(true);
        gfx.method_71048();
        field_2015.method_1919(gfx, gfx.method_51421(), scoreboard, sidebar);

        syriria$drawTpButtons(gfx, scoreboard, sidebar);
        ci.cancel();
    }

    private void syriria$drawTpButtons(class_332 gfx, net.minecraft.class_269 scoreboard,
                                       @org.jetbrains.annotations.Nullable net.minecraft.class_266 objective) {
        int sw = gfx.method_51421();

        // The list is sorted with SYRIRIA_PLAYER_COMPARATOR and capped at 80 entries, so players
        // past the 80th get no row and no buttons.
        java.util.List<class_640> list = field_2035.field_1724.field_3944.method_45732().stream()
                .sorted(SYRIRIA_PLAYER_COMPARATOR)
                .limit(80L)
                .toList();

        class_355 tabList = field_2015;
        int spaceWidth = field_2035.field_1772.method_1727(" ");
        int stringWidest = 0;
        int scoreWidth = 0;
        for (class_640 p : list) {
            class_2561 name = tabList.method_1918(p);
            stringWidest = Math.max(stringWidest, field_2035.field_1772.method_27525(name));
            // Score text is measured for any render type other than field_1471. For field_1471 a
            // fixed 90 px is used below instead.
            if (objective != null && objective.method_1118() != class_274.class_275.field_1471) {
                net.minecraft.class_9015 key = net.minecraft.class_9015.method_55420(p.method_2966());
                net.minecraft.class_9013 value = scoreboard.method_55430(key, objective);
                int sbw = 0;
                if (value != null) {
                    net.minecraft.class_9022 fmt = objective.method_55380(net.minecraft.class_9025.field_47568);
                    class_2561 text = net.minecraft.class_9013.method_55398(value, fmt);
                    sbw = field_2035.field_1772.method_27525(text);
                }
                // The leading space is counted only when the score text has width, so a player
                // with no score adds nothing.
                scoreWidth = Math.max(scoreWidth, sbw > 0 ? spaceWidth + sbw : 0);
            }
        }

        int count = list.size();
        int rows = count;
        int cols = 1;
        // Adds columns until each holds at most 20 rows, with rows rounded up. For 45 players, 2
        // columns give 23 rows and 3 columns give 15.
        while (rows > 20) { cols++; rows = (count + cols - 1) / cols; }

        boolean showHead = field_2035.method_1542() || field_2035.method_1562().method_48296().method_10771();
        int scoreArea;
        if (objective != null) {
            scoreArea = objective.method_1118() == class_274.class_275.field_1471 ? 90 : scoreWidth;
        } else {
            scoreArea = 0;
        }
        // The widest name plus the score area plus 13 px, plus another 9 px when heads are shown.
        int highestWidth = (showHead ? 9 : 0) + stringWidest + scoreArea + 13;
        // Columns shrink to fit within the screen width less 50 px. With sw 400, 3 columns and
        // highestWidth 120, min(360, 350) / 3 gives 116, and startX is 200 - (348 + 10) / 2 = 21,
        // which centres the columns and their 5 px gaps.
        int columnWidth = Math.min(cols * highestWidth, sw - 50) / cols;
        int startX = sw / 2 - (columnWidth * cols + (cols - 1) * 5) / 2;
        int startY = 10;

        // Shift rows down by the header height, if there is a header
        class_2561 header = ((PlayerTabOverlayAccessor) tabList).syriria$getHeader();
        if (header != null) {
            java.util.List<net.minecraft.class_5481> lines = field_2035.field_1772.method_1728(header, sw - 50);
            startY += lines.size() * 9 + 1;
        }

        // Cleared before drawing so that BUTTONS holds only the buttons drawn in this call.
        SyriRiaScreen.BUTTONS.clear();
        // Cursor coordinates are scaled into GUI space by the ratio of GUI size to window size,
        // separately for each axis.
        double mouseX = field_2035.field_1729.method_1603() * sw / field_2035.method_22683().method_4480();
        double mouseY = field_2035.field_1729.method_1604() * gfx.method_51443() / field_2035.method_22683().method_4507();
        int btnW = 16, infoW = 10, btnH = 8, btnGap = 1;

        for (int i = 0; i < count; i++) {
            // Players fill each column top to bottom before moving on. With 15 rows, index 17 is
            // column 1, row 2.
            int col = i / rows;
            int row = i % rows;
            int x = startX + col * columnWidth + col * 5;
            int y = startY + row * 9;
            class_640 info = list.get(i);
            // The info button sits 1 px from the row's right edge, with TP 1 px left of it. With x
            // 100 and columnWidth 175, infoStart is 264 and tpStart is 247.
            int infoStart = x + columnWidth - infoW - 1;
            int tpStart = infoStart - btnGap - btnW;
            int yBtn = y;

            // Only the first 8 px of each 9 px row count as hover.
            boolean rowHover = mouseX >= x && mouseX < x + columnWidth && mouseY >= y && mouseY < y + 8;
            if (!rowHover) continue;

            // Hover only changes the colour, and both buttons are added to BUTTONS whenever the
            // row is hovered.
            boolean tpHover = mouseX >= tpStart && mouseX < tpStart + btnW && mouseY >= yBtn && mouseY < yBtn + btnH;
            gfx.method_25294(tpStart, yBtn, tpStart + btnW, yBtn + btnH, tpHover ? 0xFF55BB55 : 0xDD227722);
            gfx.method_49601(tpStart, yBtn, btnW, btnH, 0xFFFFFFFF);
            class_2561 tpLabel = class_2561.method_43470("TP");
            int tw = field_2035.field_1772.method_27525(tpLabel);
            gfx.method_51439(field_2035.field_1772, tpLabel, tpStart + (btnW - tw) / 2, yBtn, 0xFFFFFFFF, false);
            SyriRiaScreen.BUTTONS.add(new SyriRiaScreen.TpButton(tpStart, yBtn, btnW, btnH, info, SyriRiaScreen.BtnType.TP));

            boolean infoHover = mouseX >= infoStart && mouseX < infoStart + infoW && mouseY >= yBtn && mouseY < yBtn + btnH;
            gfx.method_25294(infoStart, yBtn, infoStart + infoW, yBtn + btnH, infoHover ? 0xFF55AAFF : 0xDD224488);
            gfx.method_49601(infoStart, yBtn, infoW, btnH, 0xFFFFFFFF);
            class_2561 iLabel = class_2561.method_43470("i");
            int iw = field_2035.field_1772.method_27525(iLabel);
            gfx.method_51439(field_2035.field_1772, iLabel, infoStart + (infoW - iw) / 2, yBtn, 0xFFFFFFFF, false);
            SyriRiaScreen.BUTTONS.add(new SyriRiaScreen.TpButton(infoStart, yBtn, infoW, btnH, info, SyriRiaScreen.BtnType.INFO));
        }
    }

    /** Same ordering as the tab list, so our buttons line up with the names. */
    private static final java.util.Comparator<class_640> SYRIRIA_PLAYER_COMPARATOR =
        java.util.Comparator.comparingInt((class_640 p) -> -p.method_62154())
            .thenComparingInt(p -> p.method_2958() == net.minecraft.class_1934.field_9219 ? 1 : 0)
            .thenComparing(p -> net.minecraft.class_8144.method_49078(p.method_2955(), net.minecraft.class_268::method_1197, ""))
            .thenComparing(p -> p.method_2966().getName(), String::compareToIgnoreCase);
}
