package com.rentelin.ep.modules.voice.mixin;

import com.rentelin.ep.modules.voice.VoiceConfig;
import com.rentelin.ep.modules.voice.VoiceModule;
import com.rentelin.ep.modules.voice.VoiceRangeIndicator;
import com.rentelin.ep.modules.voice.VoiceState;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ctrl+scroll adjusts the voice hear range live. Gated to "no screen open" so it
 * doesn't fight normal GUI scrolling; holding Shift uses a bigger step.
 */
@Mixin(class_312.class)
public class VoiceScrollMixin {

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void extremeplus$voiceRangeScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (yOffset == 0.0) return;
        if (!class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_CONTROL) && !class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_CONTROL)) return;   // neither CTRL held
        if (!VoiceModule.INSTANCE.isStarted() || !VoiceModule.INSTANCE.isActiveOnServer()) return;
        class_310 mc = class_310.method_1551();
        // Any open screen lets the scroll pass through to normal GUI handling.
        if (mc.field_1755 != null || mc.field_1724 == null || mc.field_1687 == null) return;   // no GUI open — plain world scroll only

        VoiceConfig cfg = VoiceConfig.get();
        // With no admin cap set, the range is limited to 128.
        int adminCap = VoiceState.adminMaxRange > 0 ? VoiceState.adminMaxRange : 128;
        int step = (class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_SHIFT)) ? 5 : 1;   // shift = bigger step
        // The result is clamped to 1..cap; at range 126 with Shift held and cap 128, one notch up
        // gives 128.
        int next = Math.max(1, Math.min(adminCap, cfg.hearRange + (yOffset > 0 ? step : -step)));
        if (next != cfg.hearRange) {
            cfg.hearRange = next;
            // Saves only on an actual change, so scrolling against a limit does not write the
            // config.
            VoiceConfig.saveAsync();
        }
        // The indicator is shown even when the value stayed at a limit.
        VoiceRangeIndicator.onAdjusted();
        ci.cancel();   // eat the event so the hotbar doesn't also scroll
    }
}
