package com.rentelin.ep.modules.bodyparts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a cut-off part held by a living entity as its 3D model.
 *
 * <p>{@code method_3233} receives the stack, so the tag is read directly. When
 * the stack holds a cut part we draw our model via
 * {@link com.rentelin.ep.modules.bodyparts.render.BodyPartRenderer#drawHand} and,
 * if it was drawn, cancel the vanilla item draw.</p>
 */
@Mixin(net.minecraft.class_759.class)
public abstract class BodyPartsItemInHandRendererMixin {

    @Inject(method = "method_3233", at = @At("HEAD"), cancellable = true, require = 0)
    private void bodyparts$hand(net.minecraft.class_1309 entity, net.minecraft.class_1799 stack,
                                net.minecraft.class_811 ctx, net.minecraft.class_4587 poses,
                                net.minecraft.class_4597 buffers, int light, CallbackInfo ci) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        // Empty or null stacks can't be cut parts; skip the tag lookup.
        if (stack == null || stack.method_7960()) return;
        String tag = com.rentelin.ep.modules.bodyparts.BodyPartItems.tagOf(stack);
        // drawHand gets the display context so the part can be placed for each hand view; a false
        // result keeps the vanilla draw.
        if (tag != null
                && com.rentelin.ep.modules.bodyparts.render.BodyPartRenderer.drawHand(tag, ctx, poses, buffers, light)) {
            ci.cancel(); // our model was drawn instead of the item
        }
    }
}
