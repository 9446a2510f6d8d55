package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.render.BodyPartItemHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-item-render side-channel: which cut part (if any) this item render state
 * is drawing. Recorded during {@code method_65596} and consumed by the held-item
 * and GUI renderer mixins.
 */
@Mixin(net.minecraft.class_10444.class)
public class BodyPartsItemRenderStateMixin implements BodyPartItemHolder {

    /**
     * Null for ordinary items; set only by the resolver stamp.
     */
    @Unique private String bodyparts$bpTag;

    @Override public String bodyparts$bpTag() { return this.bodyparts$bpTag; }
    @Override public void bodyparts$bpTag(String v) { this.bodyparts$bpTag = v; }

    /** Reset whenever the state is cleared so a reused state can't keep a
     *  stale tag. The stamp in the resolver sets it for cut items. */
    @Inject(method = "method_65605", at = @At("HEAD"), require = 0)
    private void bodyparts$clear(CallbackInfo ci) {
        // At HEAD, so the tag is gone before any new contents are filled in.
        this.bodyparts$bpTag = null;
    }
}
