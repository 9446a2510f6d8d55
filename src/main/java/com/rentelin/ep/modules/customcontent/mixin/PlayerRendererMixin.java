package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.ContentRuntime;
import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.CustomContentRenderState;

import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fills the player's uuid into its render state, which LivingEntityRendererMixin reads, and for a
 * SKIN disguise the disguise's skin texture and arm model in place of the player's own.
 */
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {

    /** Written on every extract, so a reused state never keeps another player's uuid. */
    @Inject(method = "method_62604", at = @At("TAIL"), require = 0)
    private void customcontent$extract(class_742 player, class_10055 state, float partialTick, CallbackInfo ci) {
        ((CustomContentRenderState) state).customcontent$uuid(player.method_5667());
        // The uuid is written before this check, so it is set even when the module is off or no
        // content is active.
        if (!CustomContentModule.INSTANCE.isEnabled() || !ContentRuntime.isAnyActive()) return;
        // skinFor receives the current skin; a null result keeps the player's own skin.
        class_8685 skin = ContentRuntime.skinFor(player.method_5667(), state.field_53520);
        if (skin != null) state.field_53520 = skin;
    }
}
