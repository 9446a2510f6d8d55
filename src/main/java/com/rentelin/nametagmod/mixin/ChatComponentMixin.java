package com.rentelin.nametagmod.mixin;

import com.rentelin.nametagmod.ChatHook;

import net.minecraft.class_2561;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Single common parser: every message added to the chat is fed through
 * ChatHook before it is displayed.
 */
@Mixin(class_338.class)
public abstract class ChatComponentMixin {

    /**
     * HEAD runs before the message is stored or shown, so ChatHook sees every message, including
     * ones the chat later drops or trims.
     */
    @Inject(method = "method_1812", at = @At("HEAD"))
    private void nametagmod$captureChat(class_2561 message, CallbackInfo ci) {
        ChatHook.onChat(message);
    }
}
