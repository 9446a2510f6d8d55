package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.HeldItemReskinHolder;

import net.minecraft.class_10444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Per-state carrier for the item identifier from model resolution to rendering. The id is
 *  cleared when the state is reset so a reused state doesn't keep its previous stack's id. */
@Mixin(class_10444.class)
public class ItemStackRenderStateMixin implements HeldItemReskinHolder {
    @Unique private String customcontent$heldId;

    @Override public String customcontent$heldId() { return customcontent$heldId; }
    @Override public void customcontent$heldId(String id) { this.customcontent$heldId = id; }

    /**
     * Clears the id at the start of a reset so a reused state never draws the previous stack's
     * model.
     */
    @Inject(method = "method_65605", at = @At("HEAD"), require = 0)
    private void customcontent$clearId(CallbackInfo ci) {
        this.customcontent$heldId = null;
    }
}
