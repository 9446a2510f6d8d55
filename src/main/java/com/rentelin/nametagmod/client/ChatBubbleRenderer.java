/*
 * Draws a camera-facing block of text above every other visible player who has a tracked chat
 * message or, in HEAD_NICK mode, a nick line. It runs after entities render each frame. render
 * checks the global gates once per frame. It then filters each player by invisibility,
 * OverheadGate and Permissions.nickVisible, wraps the message and passes the lines to
 * renderBubble. renderBubble places a scaled pose per player and stacks the lines upward from an
 * anchor just above the head. Both draw helpers paint every line twice into one shared buffer,
 * which render flushes after the loop.
 */
package com.rentelin.nametagmod.client;

import com.rentelin.nametagmod.ChatTracker;
import com.rentelin.nametagmod.ModConfig;
import com.rentelin.nametagmod.OverheadGate;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5481;
import net.minecraft.class_742;

import org.joml.Matrix4f;

/**
 * Chat bubble: when a player says something in chat, their last message is
 * rendered as multi-line text over their head (above their nametag).
 * Only active when ModConfig.mode is HEAD or HEAD_NICK; in HEAD_NICK the nick
 * is drawn as the first line.
 */
public final class ChatBubbleRenderer {
    private ChatBubbleRenderer() {}

    /**
     * Wrap width in text units; with the 0.025 scale applied in renderBubble, 120 units come to at
     * most 3 blocks across.
     */
    private static final int MAX_BUBBLE_WIDTH = 120;
    private static final int COLOR_SEE_THROUGH = 0x80_FFFFFF;
    private static final int COLOR_NORMAL = 0xFF_FFFFFF;
    private static final int BG_COLOR = 0x40_000000;
    private static final int FULL_BRIGHT = 0x00F000F0;

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(ChatBubbleRenderer::render);
    }

    /**
     * Called on every AFTER_ENTITIES event; any return before the loop skips the whole frame, so
     * nothing is queued and the buffer is not flushed.
     */
    private static void render(WorldRenderContext ctx) {
        // Bez aktywnych uprawnien - zero dymkow, bez wzgledu na ModConfig.mode.
        if (!Permissions.isActive()) return;
        // Nicki/dymki wylaczone, chyba ze jest spawnVision.
        if (!Streamer.nicksAllowed() && !Permissions.spawnVision) return;
        ModConfig.Mode mode = ModConfig.mode;
        if (mode != ModConfig.Mode.HEAD && mode != ModConfig.Mode.HEAD_NICK) return;

        class_310 mc = class_310.method_1551();
        // Without a loaded world there is no player list to walk, and without a local player there
        // is nothing to measure distances from.
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        final class_327 font = mc.field_1772;
        final class_4184 camera = ctx.camera();
        final class_243 camPos = camera.method_19326();
        final class_4587 matrices = ctx.matrixStack();
        // A context without a matrix stack gives no pose to place text in, so the frame is
        // skipped.
        if (matrices == null) return;
        final class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        // Fraction of the current tick already elapsed, which renderBubble uses to interpolate
        // positions between ticks.
        final float partialTick = ctx.tickCounter().method_60637(false);

        for (class_742 player : mc.field_1687.method_18456()) {
            // The client's own player never gets a bubble, and invisible players and those hidden
            // by OverheadGate are skipped as well.
            if (player == mc.field_1724) continue;
            if (player.method_5767()) continue;
            if (OverheadGate.hidden(player.method_5667())) continue;
            // The server permission check receives the player's X and Z plus the squared distance
            // to the local player.
            if (!Permissions.nickVisible(player.method_23317(), player.method_23321(),
                    player.method_5858(mc.field_1724))) continue;

            class_2561 msg = ChatTracker.get(player.method_5667());
            class_2561 nick = null;
            if (mode == ModConfig.Mode.HEAD_NICK) {
                class_2561 styled = ChatTracker.getNick(player.method_5667());
                // When ChatTracker has no styled nick, this falls back to a copy of the player's
                // display name with a fixed formatting applied.
                nick = styled != null ? styled : player.method_5476().method_27661().method_27692(class_124.field_1080);
            }

            // A missing message gives an empty list, so in HEAD mode a player without a tracked
            // message is skipped below, while HEAD_NICK still shows the nick alone.
            List<class_5481> msgLines = msg != null
                    ? font.method_1728(msg, MAX_BUBBLE_WIDTH)
                    : List.of();

            if (nick == null && msgLines.isEmpty()) continue; // nic do wyswietlenia

            renderBubble(player, msgLines, nick, matrices, bufferSource, camera, camPos, font, partialTick);
        }

        // Draws everything that every renderBubble call queued into the shared buffer this frame.
        bufferSource.method_22993();
    }

    private static void renderBubble(class_742 player, List<class_5481> msgLines, class_2561 nick,
                                      class_4587 matrices, class_4597 bufferSource,
                                      class_4184 camera, class_243 camPos, class_327 font,
                                      float partialTick) {
        // Interpolates between the previous-tick and current positions by partialTick, so the
        // bubble follows the player smoothly between ticks.
        double px = class_3532.method_16436(partialTick, player.field_6038, player.method_23317());
        double py = class_3532.method_16436(partialTick, player.field_5971, player.method_23318());
        double pz = class_3532.method_16436(partialTick, player.field_5989, player.method_23321());

        double dx = px - camPos.field_1352;
        // The anchor sits 0.60 blocks above the top of the player's height, expressed relative to
        // the camera.
        double dy = py + player.method_17682() + 0.60 - camPos.field_1351;
        double dz = pz - camPos.field_1350;

        matrices.method_22903();
        matrices.method_22904(dx, dy, dz);
        // Rotating by the camera orientation keeps the text facing the viewer, and the negative Y
        // scale flips text coordinates so that larger y goes down in the world.
        matrices.method_22907(camera.method_23767());
        matrices.method_22905(0.025f, -0.025f, 0.025f);

        Matrix4f matrix = matrices.method_23760().method_23761();

        int lineH = font.field_2000 + 1;
        int totalLines = msgLines.size() + (nick != null ? 1 : 0);
        // Lines stack upward from the anchor. With a 9-pixel font lineH is 10, and a nick plus two
        // message lines give totalH 30, so the lines land at y -30, -20 and -10 and the last one
        // ends at the anchor.
        int totalH = totalLines * lineH;
        int idx = 0;

        if (nick != null) {
            float w = font.method_27525(nick);
            // Shifting left by half the measured width centers the line on the anchor.
            float xOff = -w / 2.0f;
            float yOff = -totalH + idx * lineH;
            drawComponentLine(font, nick, matrix, bufferSource, xOff, yOff);
            idx++;
        }

        for (int i = 0; i < msgLines.size(); i++) {
            class_5481 line = msgLines.get(i);
            float w = font.method_30880(line);
            float xOff = -w / 2.0f;
            float yOff = -totalH + idx * lineH;
            drawFormattedLine(font, line, matrix, bufferSource, xOff, yOff);
            idx++;
        }

        // Pops the pose pushed above, so the next player's transform starts from the unmodified
        // stack.
        matrices.method_22909();
    }

    private static void drawFormattedLine(class_327 font, class_5481 line, Matrix4f matrix,
                                           class_4597 bufferSource,
                                           float x, float y) {
        // The first pass uses the see-through layer with translucent white over BG_COLOR, so the
        // line shows through blocks. The second uses the normal layer in opaque white with no
        // background, giving clear text where nothing is in front.
        font.method_22942(line, x, y, COLOR_SEE_THROUGH, false, matrix, bufferSource,
                class_327.class_6415.field_33994, BG_COLOR, FULL_BRIGHT);
        font.method_22942(line, x, y, COLOR_NORMAL, false, matrix, bufferSource,
                class_327.class_6415.field_33993, 0, FULL_BRIGHT);
    }

    private static void drawComponentLine(class_327 font, class_2561 line, Matrix4f matrix,
                                           class_4597 bufferSource,
                                           float x, float y) {
        // Same two passes as drawFormattedLine, but for a Text component rather than a pre-wrapped
        // line; this is the path the nick takes.
        font.method_27522(line, x, y, COLOR_SEE_THROUGH, false, matrix, bufferSource,
                class_327.class_6415.field_33994, BG_COLOR, FULL_BRIGHT);
        font.method_27522(line, x, y, COLOR_NORMAL, false, matrix, bufferSource,
                class_327.class_6415.field_33993, 0, FULL_BRIGHT);
    }
}
