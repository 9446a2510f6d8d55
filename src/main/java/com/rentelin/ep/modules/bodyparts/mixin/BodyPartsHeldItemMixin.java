package com.rentelin.ep.modules.bodyparts.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.rentelin.ep.modules.bodyparts.BodyParts;
import com.rentelin.ep.modules.bodyparts.render.BodyPartItemHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a player's arm is cut off we also stop the held item in that hand from
 * rendering.
 *
 * <p>Hooks {@code method_4192} at {@code HEAD}: if the render state is a
 * {@code class_10055} whose corresponding arm is cut, we cancel the item draw
 * entirely. {@code class_1306.field_6183} checks mask bit 2,
 * {@code class_1306.field_6182} checks mask bit 1.</p>
 */
@Mixin(net.minecraft.class_989.class)
public abstract class BodyPartsHeldItemMixin {

    @Inject(method = "method_4192", at = @At("HEAD"), cancellable = true, require = 0)
    private void bodyparts$hideHeld(net.minecraft.class_10426 entityState,
                                    net.minecraft.class_10444 itemState,
                                    net.minecraft.class_1306 arm,
                                    net.minecraft.class_4587 poseStack,
                                    net.minecraft.class_4597 buffers, int light, CallbackInfo ci) {
        if (!com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) return;
        // Only player render states carry a mask.
        if (!(entityState instanceof net.minecraft.class_10055)) return;
        // The mask comes from the player render state, not the item, so this runs for every player
        // being rendered.
        int m = ((com.rentelin.ep.modules.bodyparts.BodyPartsRenderState) entityState).bodyparts$mask();
        if (m == 0) return;
        // field_6183 is tied to bit 2 and field_6182 to bit 1; any other arm value is never
        // cancelled.
        if (arm == net.minecraft.class_1306.field_6183) {
            if (BodyParts.has(m, BodyParts.RIGHT_ARM)) {
                ci.cancel();
            }
        } else if (arm == net.minecraft.class_1306.field_6182) {
            if (BodyParts.has(m, BodyParts.LEFT_ARM)) {
                ci.cancel();
            }
        }
    }

    /**
     * Draws a held cut-off part as its 3D model instead of the vanilla
     * item. The state records the tag read off the stack in the model-resolver
     * mixin; we wrap the state's {@code method_65604} call and substitute our
     * draw.
     */
    @WrapOperation(method = "method_4192", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II)V"))
    private void bodyparts$drawHeld(net.minecraft.class_10444 itemState, net.minecraft.class_4587 poseStack,
                                    net.minecraft.class_4597 buffers, int light, int overlay,
                                    Operation<Void> original) {
        if (com.rentelin.ep.modules.bodyparts.BodyPartsModule.INSTANCE.isEnabled()) {
            // A tag set by the resolver mixin; null for ordinary items.
            String tag = ((BodyPartItemHolder) itemState).bodyparts$bpTag();
            // When drawHeld reports false, the vanilla draw runs below, so a part that can't be
            // drawn still shows as an item.
            if (tag != null
                    && com.rentelin.ep.modules.bodyparts.render.BodyPartRenderer.drawHeld(tag, poseStack, buffers, light))
                return; // swallow this draw; our model was drawn instead
        }
        // Runs unchanged when the module is off or this isn't a cut part.
        original.call(itemState, poseStack, buffers, light, overlay);
    }
}
