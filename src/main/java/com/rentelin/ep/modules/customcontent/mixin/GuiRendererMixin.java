package com.rentelin.ep.modules.customcontent.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.GeoCalibration;
import com.rentelin.ep.modules.customcontent.HeldItemReskinHolder;
import com.rentelin.ep.modules.customcontent.ItemKeys;
import com.rentelin.ep.modules.customcontent.ItemRuntime;

import net.minecraft.class_11228;
import net.minecraft.class_11540;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Reskins GUI-rendered items. Wraps the item state draw; if the stack resolves to a custom id,
 *  draws its model in place instead of the vanilla icon. */
@Mixin(class_11228.class)
public abstract class GuiRendererMixin {

    @WrapOperation(
            method = "method_70889",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_11540;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V"))
    private void customcontent$reskinGui(class_11540 state, class_4587 ps,
                                         class_4597 bufferSource, int light, int overlay,
                                         Operation<Void> original) {
        // With the module off or no item keys active, the vanilla draw always runs unchanged.
        if (!CustomContentModule.INSTANCE.isEnabled() || !ItemKeys.anyActive()) {
            original.call(state, ps, bufferSource, light, overlay);
            return;
        }
        // The id was stamped during model resolution, because this draw call has no access to the
        // stack.
        String id = ((HeldItemReskinHolder) state).customcontent$heldId();
        if (id == null) { original.call(state, ps, bufferSource, light, overlay); return; }
        ItemRuntime.Handle h = ItemRuntime.handleFor(id);
        if (h == null || h.baked == null || h.tex == null) {
            original.call(state, ps, bufferSource, light, overlay);
            return;
        }

        // Draw the custom model in place of the vanilla GUI icon. The vanilla icon is skipped
        // only on a complete draw; any error leaves "drawn" false so it renders as a fallback.
        boolean drawn = false;
        ps.method_22903();
        try {
            // Mirrors X only; unlike the world reskins, Y is not flipped here.
            ps.method_22905(-1.0f, 1.0f, 1.0f);
            float s = h.scale * GeoCalibration.scaleMul;
            // Non-positive scales are ignored rather than applied.
            if (s > 0) ps.method_22905(s, s, s);
            // The base shift of -1 is added before the calibration and per-item offsets.
            ps.method_46416(0.0f, -1.0f + GeoCalibration.yOffset + h.yOff, 0.0f);
            var vc = bufferSource.getBuffer(class_1921.method_23578(h.tex));
            h.baked.root.method_22698(ps, vc, light, overlay);
            drawn = true;
        } catch (Throwable ignored) {
        } finally {
            // The pop is always run so the GUI pose stack stays balanced even if the model draw
            // throws.
            ps.method_22909();
        }
        if (drawn) return;
        original.call(state, ps, bufferSource, light, overlay);
    }
}
