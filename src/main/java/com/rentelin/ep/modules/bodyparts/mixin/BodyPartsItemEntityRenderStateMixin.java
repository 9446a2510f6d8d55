/*
 * Holds a string tag that the item entity renderer writes during extraction and reads back at draw
 * time.
 */
package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.render.BodyPartEntityHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Carries the cut-part item tag on the dropped-item render state. */
@Mixin(net.minecraft.class_10039.class)
public class BodyPartsItemEntityRenderStateMixin implements BodyPartEntityHolder {

    /**
     * Null means no cut part; extraction overwrites it on every pass, so it needs no reset.
     */
    @Unique
    private String bodyparts$bpTag;

    @Override
    public String bodyparts$bpTag() {
        return this.bodyparts$bpTag;
    }

    @Override
    public void bodyparts$bpTag(String tag) {
        this.bodyparts$bpTag = tag;
    }
}
