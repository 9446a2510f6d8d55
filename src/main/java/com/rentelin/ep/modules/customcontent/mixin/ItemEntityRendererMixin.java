/*
 * Replaces dropped item entities with custom models in two steps. After render state extraction,
 * the stack's custom key is looked up and stored on the state. At the start of the render call,
 * that stored key selects an ItemRuntime handle to draw. The state carries the key because the
 * render call receives only the state, not the entity. If the module is off, no key is active, the
 * lookup fails or the handle is incomplete, the vanilla item is drawn.
 */
package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.GeoCalibration;
import com.rentelin.ep.modules.customcontent.ItemKeys;
import com.rentelin.ep.modules.customcontent.ItemReskinHolder;
import com.rentelin.ep.modules.customcontent.ItemRuntime;

import net.minecraft.class_10039;
import net.minecraft.class_1542;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reskins dropped items lying on the ground: replaces the rendered item with the custom
 *  model. Same ItemKeys key / ItemRuntime registry as the held-item reskins. */
@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin {
    /**
     * Every path writes the key, with null on the disabled and failure paths, so the state never
     * keeps a key from an earlier extraction.
     */
    @Inject(method = "method_62470", at = @At("TAIL"), require = 0)
    private void customcontent$extract(class_1542 entity,
                                       class_10039 state, float partialTick,
                                       CallbackInfo ci) {
        if (!CustomContentModule.INSTANCE.isEnabled() || !ItemKeys.anyActive()) {
            ((ItemReskinHolder) state).customcontent$itemId(null); return;
        }
        // A lookup error counts as no custom item rather than breaking entity rendering.
        try {
            ((ItemReskinHolder) state).customcontent$itemId(ItemKeys.lookupKey(entity.method_6983()));
        } catch (Throwable t) {
            ((ItemReskinHolder) state).customcontent$itemId(null);
        }
    }

    /**
     * Cancellable head hook; returning without cancelling leaves the vanilla draw in place.
     */
    @Inject(method = "method_3996", at = @At("HEAD"), cancellable = true, require = 0)
    private void customcontent$render(class_10039 state, class_4587 ps,
                                      class_4597 bufferSource, int light, CallbackInfo ci) {
        if (!CustomContentModule.INSTANCE.isEnabled() || !ItemKeys.anyActive()) return;
        String id = ((ItemReskinHolder) state).customcontent$itemId();
        // Null means extraction found no custom key for this stack.
        if (id == null) return;
        ItemRuntime.Handle h = ItemRuntime.handleFor(id);
        // A handle missing its model or texture falls back to the vanilla item.
        if (h == null || h.baked == null || h.tex == null) return;

        // Cancel only on a complete draw; otherwise the vanilla item renders as a fallback.
        boolean drawn = false;
        ps.method_22903();
        try {
            // Lift the model slightly above the ground.
            ps.method_46416(0.0f, 0.2f + GeoCalibration.yOffset + h.yOff, 0.0f);
            ps.method_22905(-1.0f, -1.0f, 1.0f); // same flip as the held-item reskins
            float s = h.scale * GeoCalibration.scaleMul;
            // Zero or negative products skip scaling rather than collapse or mirror the model; for
            // example, handle scale 2 with scaleMul 0.5 gives 1.
            if (s > 0) ps.method_22905(s, s, s);
            var vc = bufferSource.getBuffer(class_1921.method_23578(h.tex));
            // Uses the no-overlay constant because this render method receives no overlay value.
            h.baked.root.method_22698(ps, vc, light, class_4608.field_21444);
            drawn = true;
        } catch (Throwable ignored) {
        } finally {
            // Popped in finally so a swallowed draw error still returns the pose stack unchanged
            // before vanilla draws.
            ps.method_22909();
        }
        if (drawn) ci.cancel();
    }
}
