/*
 * Filters messages passed to class_338.method_44811 and can replace the class_2583 that
 * method_1816 returns, and every hook does nothing unless Eap.enabled() is true. A message counts
 * as FAWE when its text, with § codes removed and trimmed, starts with "[FAWE]" or "(FAWE)".
 * SyriRiaConfig.get().faweMode is read on each call: "hide" cancels the call, "replace" swaps the
 * message argument for a formatted "Akcja", and any other value leaves it alone. Messages that are
 * not cancelled are handed to ChatHistory.onSystemMessage.
 */
package dev.syriria.mixin;

import dev.syriria.ChatHistory;
import dev.syriria.Eap;
import dev.syriria.NickHoverHelper;
import dev.syriria.SyriRiaConfig;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_338.class)
public abstract class ChatComponentMixin {

    @Shadow @Final private List<class_303.class_7590> field_2064;
    @Shadow protected abstract double method_44722(double x);
    @Shadow protected abstract double method_44724(double y);
    @Shadow public abstract int method_44725(double x, double y);

    /**
     * Any exception while reading the text counts as not FAWE, so the message is kept. The match
     * is case-sensitive: "§c[FAWE] Done" becomes "[FAWE] Done" and matches, while "[fawe] Done"
     * does not.
     */
    private static boolean isFawe(@Nullable class_2561 c) {
        if (c == null) return false;
        try {
            String s = c.getString().replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
            return s.startsWith("[FAWE]") || s.startsWith("(FAWE)");
        } catch (Throwable ignored) { return false; }
    }

    // In "replace" mode, FAWE chat lines are swapped for a minimal placeholder.
    @ModifyVariable(
        method = "method_44811",
        at = @At("HEAD"), argsOnly = true, index = 1
    )
    private class_2561 syriria$rewriteFawe(class_2561 original) {
        if (!Eap.enabled()) return original;
        if (!isFawe(original)) return original;
        String mode = SyriRiaConfig.get().faweMode;
        if ("replace".equalsIgnoreCase(mode)) {
            return class_2561.method_43470("Akcja").method_27695(class_124.field_1080, class_124.field_1056);
        }
        return original;
    }

    @Inject(method = "method_44811",
            at = @At("HEAD"), cancellable = true)
    private void syriria$onAddMessage(class_2561 component, @Nullable class_7469 sig, @Nullable class_7591 tag, CallbackInfo ci) {
        if (!Eap.enabled()) return;

        String faweMode = SyriRiaConfig.get().faweMode;
        // The mode is compared ignoring case, and hide cancels before ChatHistory is called, so
        // hidden messages are never recorded.
        if ("hide".equalsIgnoreCase(faweMode) && isFawe(component)) {
            ci.cancel();
            return;
        }

        ChatHistory.onSystemMessage(component);
    }

    /**
     * Map raw mouse coordinates to chat-space and test hover; the callback fires
     * at RETURN so we chain after vanilla's decision and only override when the
     * cursor is actually over a nick.
     */
    @Inject(method = "method_1816",
            at = @At("RETURN"), cancellable = true)
    private void syriria$nickHover(double x, double y, CallbackInfoReturnable<class_2583> cir) {
        if (!Eap.enabled()) return;
        try {
            double mouseX = this.method_44722(x);
            double mouseY = this.method_44724(y);
            int index = this.method_44725(mouseX, mouseY);
            // method_44725 can return an index outside field_2064, and out-of-range values leave
            // the already computed style in place.
            if (index < 0 || index >= this.field_2064.size()) return;
            class_303.class_7590 line = this.field_2064.get(index);
            // NickHoverHelper gets the X already mapped by method_44722, and a null result keeps
            // the original return value.
            class_2583 override = NickHoverHelper.findHoveredNickStyle(line.comp_896(), mouseX);
            if (override != null) {
                cir.setReturnValue(override);
            }
        } catch (Throwable ignored) {}
    }
}
