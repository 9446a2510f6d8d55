package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.render.BodyPartItemHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stamps a cut part's tag onto the prepared item render state in
 * {@code method_65596}. The held-item renderer
 * ({@link BodyPartsHeldItemMixin}) and the GUI renderer
 * ({@link BodyPartsGuiRendererMixin}) read the tag back from the state and
 * substitute their own model.
 *
 * <p>The tag is stamped for every display context. Any {@code Throwable} is
 * swallowed, so a missing symbol leaves the vanilla item rendering.</p>
 */
@Mixin(net.minecraft.class_10442.class)
public abstract class BodyPartsItemModelResolverMixin {

    @Inject(method = "method_65596", at = @At("TAIL"), require = 0)
    private void bodyparts$stamp(net.minecraft.class_10444 state, net.minecraft.class_1799 stack,
                                 net.minecraft.class_811 ctx, net.minecraft.class_1937 level,
                                 net.minecraft.class_1309 entity, int seed, CallbackInfo ci) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        if (stack == null || stack.method_7960()) return;
        try {
            // Stored even when null, so the state reflects this stack and not the last one.
            String tag = com.rentelin.ep.modules.bodyparts.BodyPartItems.tagOf(stack);
            ((BodyPartItemHolder) state).bodyparts$bpTag(tag);
            if (tag != null) {
                // Applied only to cut parts; the namespaced key keeps each part's state separate
                // from ordinary items.
                state.method_72172(true);
                // Mark the state with our own namespaced key for this part.
                state.method_70946("ep_bp:" + tag);
                com.rentelin.ep.modules.bodyparts.render.BodyPartRenderer.dbg("stamp tag=" + tag + " ctx=" + ctx);
            }
        } catch (Throwable ignored) {
            // vanilla item rendering is the safe fallback
        }
    }
}
