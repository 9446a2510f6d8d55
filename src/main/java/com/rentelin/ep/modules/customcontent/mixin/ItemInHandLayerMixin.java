/*
 * Wraps the single item draw that the held-item layer makes for an entity. When the item state
 * carries a custom id with a complete ItemRuntime handle, it draws that model instead. The id
 * comes from the HeldItemReskinHolder field stamped during model resolution, because the wrapped
 * call receives only the render state. In every other case the original arguments pass through
 * unchanged, so vanilla output is untouched.
 */
package com.rentelin.ep.modules.customcontent.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.GeoCalibration;
import com.rentelin.ep.modules.customcontent.HeldItemReskinHolder;
import com.rentelin.ep.modules.customcontent.ItemKeys;
import com.rentelin.ep.modules.customcontent.ItemRuntime;

import net.minecraft.class_10444;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Reskins items held by rendered entities by wrapping the layer's item state draw.
 *  The first-person held item is handled by ItemInHandRendererMixin. */
@Mixin(class_989.class)
public abstract class ItemInHandLayerMixin {

    /**
     * Wrapping only this call, rather than cancelling the method, keeps whatever transforms the
     * layer applied before it.
     */
    @WrapOperation(
            method = "method_4192",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V"))
    private void customcontent$reskinHeld(class_10444 state, class_4587 ps,
                                          class_4597 bufferSource, int light, int overlay,
                                          Operation<Void> original) {
        if (!CustomContentModule.INSTANCE.isEnabled() || !ItemKeys.anyActive()) {
            original.call(state, ps, bufferSource, light, overlay);
            return;
        }
        // Null means no custom key was stamped for this stack.
        String id = ((HeldItemReskinHolder) state).customcontent$heldId();
        if (id == null) { original.call(state, ps, bufferSource, light, overlay); return; }
        ItemRuntime.Handle h = ItemRuntime.handleFor(id);
        // An incomplete handle, with no model or texture, keeps the vanilla item.
        if (h == null || h.baked == null || h.tex == null) {
            original.call(state, ps, bufferSource, light, overlay);
            return;
        }

        // Skip the vanilla draw only on a complete draw; on error fall back to vanilla.
        boolean drawn = false;
        ps.method_22903();
        try {
            // The flip comes before scale and offset, so the later Y offset is both scaled and
            // flipped; for example, yOff 0.1 at scale 2 moves the model 0.2 the opposite way in
            // the incoming space.
            ps.method_22905(-1.0f, -1.0f, 1.0f);
            float s = h.scale * GeoCalibration.scaleMul;
            if (s > 0) ps.method_22905(s, s, s);
            ps.method_46416(0.0f, GeoCalibration.yOffset + h.yOff, 0.0f);
            var vc = bufferSource.getBuffer(class_1921.method_23578(h.tex));
            // Draws with the no-overlay constant and ignores the overlay argument the layer
            // passed.
            h.baked.root.method_22698(ps, vc, light, class_4608.field_21444);
            drawn = true;
        } catch (Throwable ignored) {
        } finally {
            ps.method_22909();
        }
        // When the model was fully submitted, the original draw is skipped; after an error,
        // vanilla draws on the restored pose.
        if (drawn) return;
        original.call(state, ps, bufferSource, light, overlay);
    }
}
