package com.rentelin.ep.modules.bodyparts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a dropped cut-off part ({@code class_1542}) as its 3D model
 * instead of the vanilla item. {@code method_62470} (render-state extraction)
 * stamps the item's cut tag onto the state; {@code method_3996} (the draw)
 * substitutes our model and cancels the vanilla path when the state carries a
 * tag and our model was drawn.
 */
@Mixin(net.minecraft.class_916.class)
public abstract class BodyPartsItemEntityRendererMixin {

    @Inject(method = "method_62470", at = @At("TAIL"), require = 0)
    private void bodyparts$extract(net.minecraft.class_1542 entity,
                                   net.minecraft.class_10039 state,
                                   float tickProgress, CallbackInfo ci) {
        // Written on every extraction, null included, so a reused state never keeps the tag of a
        // previously rendered drop.
        String tag = com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()
                ? com.rentelin.ep.modules.bodyparts.BodyPartItems.tagOf(entity.method_6983())
                : null;
        ((com.rentelin.ep.modules.bodyparts.render.BodyPartEntityHolder) state).bodyparts$bpTag(tag);
    }

    @Inject(method = "method_3996", at = @At("HEAD"), cancellable = true, require = 0)
    private void bodyparts$render(net.minecraft.class_10039 state, net.minecraft.class_4587 poses,
                                  net.minecraft.class_4597 buffers, int light, CallbackInfo ci) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        String tag = ((com.rentelin.ep.modules.bodyparts.render.BodyPartEntityHolder) state).bodyparts$bpTag();
        // Cancelled only if our model actually drew; otherwise the vanilla item renders.
        if (tag != null && com.rentelin.ep.modules.bodyparts.render.BodyPartRenderer.drawDrop(tag, poses, buffers, light))
            ci.cancel(); // our model was drawn
    }
}
