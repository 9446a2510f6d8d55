package com.rentelin.ep.modules.bodyparts.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rentelin.ep.modules.bodyparts.render.BodyPartItemHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Draws a cut part's 3D model when the item is rendered in a GUI slot.
 * The prepared state records the tag read off the stack
 * ({@link BodyPartsItemModelResolverMixin}); at render time we wrap the
 * {@code class_11540}'s {@code method_65604} draw call and substitute our model
 * instead.
 *
 * <p>Wraps the instance call via MixinExtras; any failure while drawing falls
 * back to the vanilla draw.</p>
 */
@Mixin(net.minecraft.class_11228.class)
public abstract class BodyPartsGuiRendererMixin {

    @WrapOperation(method = "method_70889", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11540;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V"))
    private void bodyparts$gui(net.minecraft.class_11540 state, net.minecraft.class_4587 poseStack,
                               net.minecraft.class_4597 buffers, int light, int overlay,
                               Operation<Void> original) {
        if (com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) {
            try {
                // Tag stamped by the model resolver; null means this stack is not a cut part.
                String tag = ((BodyPartItemHolder) state).bodyparts$bpTag();
                if (tag != null) com.rentelin.ep.modules.bodyparts.render.BodyPartRenderer.dbg("GUI redirect, tag=" + tag);
                // drawGui returning false, or anything it throws, drops down to the vanilla draw,
                // so the item is never left undrawn.
                if (tag != null && com.rentelin.ep.modules.bodyparts.render.BodyPartRenderer.drawGui(tag, poseStack, buffers, light))
                    return; // drew our model; skip the vanilla draw
            } catch (Throwable ignored) {
                // fall through to vanilla draw
            }
        }
        // Reached when the module is off, there is no tag, or our draw failed.
        original.call(state, poseStack, buffers, light, overlay);
    }
}
