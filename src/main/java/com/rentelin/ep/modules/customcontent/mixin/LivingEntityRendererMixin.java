package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.ContentRuntime;
import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.CustomContentRenderState;
import com.rentelin.ep.modules.customcontent.DisguiseRenderer;
import com.rentelin.ep.modules.customcontent.DisguiseState;
import com.rentelin.ep.modules.customcontent.EntityDisguiseRenderer;

import java.util.UUID;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-frame gate for disguised players. Renders an entity disguise and cancels the original
 * model draw; falls back to a geo model, and otherwise leaves the vanilla body alone.
 */
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    @Inject(method = "method_4054", at = @At("HEAD"), cancellable = true, require = 0)
    private void customcontent$render(class_10042 state, class_4587 matrices,
                                      class_4597 vertexConsumers, int light,
                                      CallbackInfo ci) {
        if (!CustomContentModule.INSTANCE.isEnabled()) return;
        // Skips per-entity lookups entirely when no disguise is active.
        if (!ContentRuntime.isAnyActive()) return;
        // Only player render states are handled; every other living entity renders as vanilla.
        if (!(state instanceof class_10055)) return;
        UUID id = ((CustomContentRenderState) state).customcontent$uuid();
        if (id == null) return;

        // Entity disguise first.
        class_1297 dummy = ContentRuntime.entityFor(id);
        if (dummy != null) {
            // A false return leaves the vanilla body to draw, and the geo fallback is not tried
            // either.
            if (EntityDisguiseRenderer.render(dummy, state, matrices, vertexConsumers, light,
                    ContentRuntime.yOffFor(id))) {
                customcontent$nametag(state, matrices, vertexConsumers, light);
                ci.cancel();
            }
            // Once an entity disguise exists, the geo model is never used, whether or not the draw
            // succeeded.
            return;
        }

        // Geo model fallback.
        ContentRuntime.GeoHandle h = ContentRuntime.geoFor(id);
        if (h == null) return;
        // The geo path always cancels, because its draw reports no success.
        DisguiseRenderer.render(state, matrices, vertexConsumers, light, h);
        customcontent$nametag(state, matrices, vertexConsumers, light);
        ci.cancel();
    }

    /** Draws the nametag for a disguised target, since cancelling the body draw drops it.
     *  Toggled by DisguiseState.showNametagOnDisguised. */
    private void customcontent$nametag(class_10042 state, class_4587 matrices,
                                       class_4597 vc, int light) {
        if (!DisguiseState.showNametagOnDisguised) return;
        class_2561 name = state.field_53337;
        if (name == null) return;
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        class_243 att = state.field_53338;
        matrices.method_22903();
        try {
            if (att != null) matrices.method_22904(att.field_1352, att.field_1351, att.field_1350);
            else matrices.method_22904(0.0, state.field_53330 + 0.5f, 0.0);
            matrices.method_22907(mc.method_1561().method_24197()); // billboard to camera
            // Negative Y turns the text upright; X stays positive so it reads left to right from
            // the camera, as the standard label draw does.
            matrices.method_22905(0.025f, -0.025f, 0.025f);
            Matrix4f m = matrices.method_23760().method_23761();
            float x = -font.method_27525(name) / 2f;
            // The background opacity from options, such as 0.25, becomes alpha 63 shifted into the
            // top byte of an ARGB colour.
            int bg = (int) (mc.field_1690.method_19343(0.25f) * 255.0f) << 24;
            font.method_27522(name, x, 0, 0xFFFFFFFF, false, m, vc,
                    class_327.class_6415.field_33994, bg, light);
        } catch (Throwable ignored) { // never break the frame
        } finally {
            // The pop always runs so a failed text draw cannot leave the entity pose stack
            // unbalanced.
            matrices.method_22909();
        }
    }
}
