/*
 * Draws the voice-chat overlays from the shared static state in VoiceState and VoiceModule.
 * register hooks renderTransmittingHud into the HUD element list and renderSpeakingNametags into
 * the after-entities world pass. The HUD method draws at most one bottom-left box per frame,
 * checked in order: the settings-off notice, then the global voice-off notice (only while the
 * module is started), then the pulsing transmitting or muted label while capture is transmitting.
 * The world method draws a muted, speaking or voice-off icon above other players, each in its own
 * pushed matrix.
 */
package com.rentelin.ep.modules.voice;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

/**
 * Voice VFX:
 *  1. "🎤 MOWISZ" HUD indicator while transmitting, plus voice-off notices.
 *  2. Speaking / muted / voice-off icon above the head of other players.
 */
public final class VoiceHud {
    private static final class_2561 MIC_LABEL = class_2561.method_43470("🎤 MOWISZ");
    private static final class_2561 MIC_LABEL_MUTED = class_2561.method_43470("🚫 WYCISZONO PRZEZ MOD");
    /** Ikona nad głową innych graczy — tylko gdy naprawdę mówią (nie zwykły mic). */
    private static final class_2561 SPEAKING_ICON = class_2561.method_43470("🎤");
    /** Głos wyciszony przez moda. */
    private static final class_2561 MUTED_ICON = class_2561.method_43470("🚫");
    /** Ktoś ma zamontowanego moda ale nie kanał głosowy. */
    private static final class_2561 VOICE_OFF_ICON = class_2561.method_43470("🔇");
    private static final int COL_TRANSMIT = 0xFF55FF55;          // green
    private static final int COL_MUTED = 0xFFFF5555;             // red
    private static final int COL_VOICE_OFF = 0xFF808080;         // szary
    private static final int COL_BG = 0xC0102010;
    private static final int FULL_BRIGHT = 15728880;             // TextRenderer.LIGHT_FULL

    private VoiceHud() {}

    /**
     * Both hooks read only static state, so no instance of this class is ever needed.
     */
    public static void register() {
        HudElementRegistry.addLast(class_2960.method_60655("extremeplus", "voice_transmitting"), VoiceHud::renderTransmittingHud);
        WorldRenderEvents.AFTER_ENTITIES.register(VoiceHud::renderSpeakingNametags);
    }

    private static void renderTransmittingHud(class_332 graphics, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Bails out before anything below dereferences the player, the world or the font.
        if (client == null || client.field_1724 == null || client.field_1687 == null || client.field_1772 == null) return;
        // F1 / HUD hidden — żaden overlay głosu nie ma się renderować.
        if (client.field_1690 != null && client.field_1690.field_1842) return;

        // Notyfikacja gdy user wyłączył voicechat w własnych ustawieniach.
        if (VoiceState.settingsOffNoticeUntil > System.currentTimeMillis()) {
            // This notice is checked before isStarted, so it shows even while the module is
            // stopped, and its early return hides every other overlay until the millisecond
            // deadline passes.
            class_2561 notice = class_2561.method_43470("Voicechat wyłączony w ustawieniach");
            int w = client.field_1772.method_27525(notice);
            int x = 6;
            // All three overlays share this layout: text at x 6, and y taken from the value
            // method_4502 returns minus a 6-pixel margin, one line height and 4 more; the box pads
            // 4 horizontally and 3 vertically.
            int y = client.method_22683().method_4502() - 6 - client.field_1772.field_2000 - 4;
            graphics.method_25294(x - 4, y - 3, x + w + 4, y + client.field_1772.field_2000 + 3, 0xC0301010);
            graphics.method_51439(client.field_1772, notice, x, y, 0xFFFFC061, true);
            return;
        }

        if (!VoiceModule.INSTANCE.isStarted()) return;

        // Globalne wyłączenie voicechatu.
        if (VoiceState.voiceOffNoticeUntil > System.currentTimeMillis()) {
            // Reached only while the module is started; like the settings notice, it returns early
            // and replaces the transmitting label.
            class_2561 notice = class_2561.method_43470("Chat głosowy jest wyłączony globalnie w tym momencie");
            int w = client.field_1772.method_27525(notice);
            int x = 6;
            int y = client.method_22683().method_4502() - 6 - client.field_1772.field_2000 - 4;
            graphics.method_25294(x - 4, y - 3, x + w + 4, y + client.field_1772.field_2000 + 3, 0xC0301010);
            graphics.method_51439(client.field_1772, notice, x, y, 0xFFFF8A8A, true); // jasna czerwień
            return;
        }

        VoiceCapture cap = VoiceModule.INSTANCE.capture();
        // Nothing more is drawn unless a capture exists and reports that it is currently
        // transmitting.
        if (cap == null || !cap.isCurrentlyTransmitting()) return;

        // Sprawdź czy JA jestem wyciszony. Komunikat zamiast "MOWISZ".
        long muteUntil = VoiceState.myMuteUntilEpoch;
        // Muted means a muter is recorded and the mute either has no end (0) or ends after now;
        // the end is in epoch seconds, hence the millisecond clock divided by 1000.
        boolean iAmMuted = !VoiceState.myMuteBy.isEmpty()
                && (muteUntil == 0L || muteUntil > System.currentTimeMillis() / 1000L);

        // One pulse per second: pulse spans 0.4 to 1.0, so alpha spans 102 to 255, e.g. 255 at 250
        // ms (sin 1) and 102 at 750 ms (sin -1).
        float t = (System.currentTimeMillis() % 1000L) / 1000f;
        float pulse = 0.7f + 0.3f * (float) Math.sin(t * Math.PI * 2);
        int alpha = (int) (255 * pulse);
        class_2561 label = iAmMuted ? MIC_LABEL_MUTED : MIC_LABEL;
        // & binds tighter than |, so the colour's own alpha is masked off before the pulsed alpha
        // fills the top byte.
        int textColor = (iAmMuted ? COL_MUTED : COL_TRANSMIT) & 0x00FFFFFF | (alpha << 24);

        int w = client.field_1772.method_27525(label);
        int x = 6;
        int y = client.method_22683().method_4502() - 6 - client.field_1772.field_2000 - 4;
        graphics.method_25294(x - 4, y - 3, x + w + 4, y + client.field_1772.field_2000 + 3, COL_BG);
        graphics.method_51439(client.field_1772, label, x, y, textColor, true);
    }

    private static void renderSpeakingNametags(WorldRenderContext context) {
        if (!VoiceModule.INSTANCE.isStarted()) return;
        // Icons are skipped entirely unless the module is started and Permissions.isActive()
        // returns true.
        if (!Permissions.isActive()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        class_327 textRenderer = client.field_1772;
        class_4184 camera = context.camera();
        class_243 camPos = camera.method_19326();
        class_4587 matrices = context.matrixStack();
        if (matrices == null) return;
        class_4597.class_4598 consumers = client.method_22940().method_23000();
        float tickDelta = context.tickCounter().method_60637(false);

        float iconW = textRenderer.method_27525(SPEAKING_ICON) / 2f;
        for (class_742 player : client.field_1687.method_18456()) {
            if (player == client.field_1724) continue;
            if (player.method_5767()) continue;

            // Pokazuj ikonę nad głową KAŻDEGO gracza — gdy realnie mówi (lub jest
            // wyciszony); gdy mod u niego zamontowany ale kanał głosowy nie
            // aktywny — szary 🔇; gdy moda nie ma — nic.
            String uuid = player.method_5667().toString();
            boolean isSpeaking = VoiceState.isSpeaking(uuid);
            boolean isMuted = VoiceState.isMutedSpeaking(uuid);
            boolean voiceActive = VoiceState.hasVoiceActive(uuid);
            boolean hasModNoVoice = !voiceActive && Streamer.hasMod(player.method_5667());
            // A player with none of the three states gets no icon, which covers players that
            // Streamer does not report as having the mod.
            if (!isSpeaking && !isMuted && !hasModNoVoice) continue;
            class_2561 iconText;
            int color;
            // Muted wins over speaking; voice-off applies only when neither holds, since
            // hasModNoVoice already requires no active voice.
            if (isMuted) {
                // speaking while muted
                iconText = MUTED_ICON;
                color = COL_MUTED;
            } else if (isSpeaking) {
                iconText = SPEAKING_ICON;
                color = COL_TRANSMIT;
            } else {
                // has the mod but no active voice connection
                iconText = VOICE_OFF_ICON;
                color = COL_VOICE_OFF;
            }
            // Half the icon's width, used as a negative x so the glyph is centred over the player.
            float w = textRenderer.method_27525(iconText) / 2f;

            // Each axis is blended between two coordinates by this frame's tickDelta, so the icon
            // moves between ticks instead of jumping.
            double px = class_3532.method_16436(tickDelta, player.field_6038, player.method_23317());
            double py = class_3532.method_16436(tickDelta, player.field_5971, player.method_23318());
            double pz = class_3532.method_16436(tickDelta, player.field_5989, player.method_23321());
            double dx = px - camPos.field_1352;
            // The offsets are relative to the camera; the icon sits 1.15 units above py plus the
            // value method_17682 returns.
            double dy = py + player.method_17682() + 1.15 - camPos.field_1351;
            double dz = pz - camPos.field_1350;

            // Pushing and popping around each player keeps one player's translation, rotation and
            // scale from carrying into the next.
            matrices.method_22903();
            matrices.method_22904(dx, dy, dz);
            matrices.method_22907(camera.method_23767());
            // 0.025 shrinks font pixels to world size; the negative y scale flips the text so it
            // is not drawn upside down.
            matrices.method_22905(0.025f, -0.025f, 0.025f);

            Matrix4f matrix = matrices.method_23760().method_23761();
            textRenderer.method_27522(iconText, -w, 0f, color, false,
                    matrix, consumers, class_327.class_6415.field_33993, 0x40000000, FULL_BRIGHT);

            matrices.method_22909();
        }
        // The consumers are finished with one method_22993 call after every player's icon has been
        // queued.
        consumers.method_22993();
    }
}
