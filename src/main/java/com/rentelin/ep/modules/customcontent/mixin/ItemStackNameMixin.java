/*
 * Overrides an item stack's name query so every stack of a reskinned item type reports the
 * reskin's name, looked up by the item's registry id string. Checks run cheapest first, and any
 * case the hook can't handle returns without setting a value, which leaves the vanilla name.
 */
package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.ItemReskinState;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces the display name of reskinned item types with the reskin's name. */
@Mixin(class_1799.class)
public abstract class ItemStackNameMixin {

    @Inject(method = "method_7964", at = @At("HEAD"), cancellable = true, require = 0)
    private void customcontent$reskinName(CallbackInfoReturnable<class_2561> cir) {
        // Skips all registry work while no reskin is registered.
        if (!CustomContentModule.INSTANCE.isEnabled() || ItemReskinState.isEmpty()) return;
        class_1799 self = (class_1799) (Object) this;
        if (self.method_7960()) return;
        try {
            // When this returns non-null, the hook stops here and the stack keeps its vanilla
            // name.
            if (self.method_65130() != null) return;
            // The reskin is found by the item's registry identifier, so all stacks of one item
            // type share a reskin.
            class_2960 rid = class_7923.field_41178.method_10221(self.method_7909());
            if (rid == null) return;
            ItemReskinState.Reskin r = ItemReskinState.get(rid.toString());
            // A reskin with a null or empty name leaves the vanilla name.
            if (r != null && r.name != null && !r.name.isEmpty()) {
                cir.setReturnValue(class_2561.method_43470(r.name));
            }
        } catch (Throwable ignored) {
            // never break vanilla naming
        }
    }
}
