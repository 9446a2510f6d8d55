package com.rentelin.ep.modules.blockswitch.mixin;

import com.rentelin.ep.modules.blockswitch.BlockSwitchModule;
import com.rentelin.ep.modules.blockswitch.BlockSwitchState;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * BlockSwitch: nazwa przedmiotu. Stack z jawnie nadana nazwa zostaje bez zmian;
 * w pozostalych przypadkach nazwa jest podmieniana na nazwe zamiennika.
 * require=0: brak celu nie psuje ladowania.
 */
@Mixin(class_1799.class)
public abstract class ItemStackBlockSwitchMixin {

    /**
     * Runs at HEAD; a value set here makes the original name lookup never run.
     */
    @Inject(method = "method_7964", at = @At("HEAD"), cancellable = true, require = 0)
    private void bs$name(CallbackInfoReturnable<class_2561> cir) {
        if (!BlockSwitchModule.INSTANCE.isEnabled()) return;
        if (!BlockSwitchState.active()) return;
        class_1799 self = (class_1799) (Object) this;
        // A stack that carries the custom name component keeps it, so items renamed by the player
        // are never relabelled.
        if (self.method_57826(class_9334.field_49631)) return; // jawna nazwa wygrywa
        class_2561 repl = BlockSwitchState.getReplacementItemName(self);
        // A null replacement name lets the original method run and produce the usual name.
        if (repl != null) cir.setReturnValue(repl);
    }
}
