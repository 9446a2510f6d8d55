package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.ItemReskinHolder;

import net.minecraft.class_10039;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Carries the dropped stack's custom item id from render-state extraction to rendering.
 *  No-op by itself; the extraction hook stamps the id. */
@Mixin(class_10039.class)
public class ItemEntityRenderStateMixin implements ItemReskinHolder {
    /**
     * Set on every extraction, so a reused state never carries an earlier stack's id.
     */
    @Unique private String customcontent$itemId;

    @Override public String customcontent$itemId() { return customcontent$itemId; }
    @Override public void customcontent$itemId(String id) { this.customcontent$itemId = id; }
}
