package com.rentelin.nametagmod.mixin;

import com.rentelin.nametagmod.Updater;

import net.minecraft.class_2561;
import net.minecraft.class_419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blanks the disconnected screen's title while an update is blocking and
 * has been downloaded. In any other state the title is left as it is.
 */
@Mixin(class_419.class)
public class DisconnectedScreenMixin {
    /**
     * HEAD runs before the screen builds its widgets, so the blank title is in place before they
     * are made from it.
     */
    @Inject(method = "method_25426", at = @At("HEAD"))
    private void anc$blankTitle(CallbackInfo ci) {
        // Both conditions must hold; a blocking update that is not yet downloaded keeps the normal
        // title.
        if (Updater.blockingActive() && Updater.status == Updater.Status.DOWNLOADED) {
            // The title field belongs to the base screen class, so it is set
            // through ScreenTitleAccessor.
            ((ScreenTitleAccessor) this).anc$setTitle(class_2561.method_43473());
        }
    }
}
