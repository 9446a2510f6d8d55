/*
 * Replaces the first-person held item with a custom model when the stack has a custom key and a
 * complete ItemRuntime handle. It cancels the vanilla draw only after the model is submitted.
 * Unlike the layer and GUI reskins, it looks the key up from the stack argument directly instead
 * of reading a stamped id.
 */
package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.GeoCalibration;
import com.rentelin.ep.modules.customcontent.ItemKeys;
import com.rentelin.ep.modules.customcontent.ItemRuntime;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reskins the first-person held item. Cancels the vanilla item for mapped stacks and draws
 *  the custom model in hand. */
@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {

    /**
     * Head hook, so any early return leaves the vanilla item draw to run.
     */
    @Inject(method = "method_3233", at = @At("HEAD"), cancellable = true, require = 0)
    private void customcontent$reskinHand(class_1309 entity, class_1799 stack,
                                       class_811 displayContext, class_4587 ps,
                                       class_4597 bufferSource, int light, CallbackInfo ci) {
        if (!CustomContentModule.INSTANCE.isEnabled() || !ItemKeys.anyActive()) return;
        // Empty stacks, such as an empty hand, are never looked up.
        if (stack == null || stack.method_7960()) return;

        String id = ItemKeys.lookupKey(stack);
        // A stack with no custom key keeps the vanilla item.
        if (id == null) return;
        ItemRuntime.Handle h = ItemRuntime.handleFor(id);
        if (h == null || h.baked == null || h.tex == null) return;

        // Cancel only on a complete draw; otherwise the vanilla item renders as a fallback.
        boolean drawn = false;
        ps.method_22903();
        try {
            // Centre in the hand, then flip.
            ps.method_46416(0.5f, 0.5f, 0.5f);
            // Translating before the flip keeps the 0.5 shift in unflipped space; the later offset
            // is flipped and scaled, so yOff 0.1 at scale 2 moves the model 0.2 the opposite way.
            ps.method_22905(-1.0f, -1.0f, 1.0f);
            float s = h.scale * GeoCalibration.scaleMul;
            if (s > 0) ps.method_22905(s, s, s);
            ps.method_46416(0.0f, GeoCalibration.yOffset + h.yOff, 0.0f);
            var vc = bufferSource.getBuffer(class_1921.method_23578(h.tex));
            h.baked.root.method_22698(ps, vc, light, class_4608.field_21444);
            drawn = true;
        } catch (Throwable ignored) {
        } finally {
            // Popped in finally so a swallowed error leaves the pose stack unchanged for the
            // vanilla fallback.
            ps.method_22909();
        }
        // Cancelled only when the draw completed; otherwise vanilla renders the item.
        if (drawn) ci.cancel();
    }
}
