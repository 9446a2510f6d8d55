/*
 * When the module and CameraManager are both active, this intercepts method_7290 on the local
 * player. If the selected stack is a virtual item, the selected slot index is handed to
 * CameraManager.dismissSlot instead of running the original method.
 */
package com.rentelin.ep.modules.spectator.mixin;

import com.rentelin.ep.modules.spectator.CameraManager;
import com.rentelin.ep.modules.spectator.SpectatorModule;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_746.class)
public abstract class LocalPlayerDropMixin {

    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true, require = 0)
    private void spectator$dismissVirtualOnDrop(boolean fullStack, CallbackInfoReturnable<Boolean> cir) {
        if (!SpectatorModule.INSTANCE.isEnabled() || !CameraManager.isActive()) return;
        class_746 self = (class_746) (Object) this;
        class_1799 held = self.method_31548().method_7391();
        if (CameraManager.isVirtualItem(held)) {
            CameraManager.dismissSlot(class_310.method_1551(), self.method_31548().method_67532());
            // Setting false at HEAD skips the original method, so a virtual item never goes
            // through the normal path; any other stack runs unchanged.
            cir.setReturnValue(false);
        }
    }
}
