package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.CustomContentRenderState;

import java.util.UUID;

import net.minecraft.class_10055;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives {@link class_10055} (PlayerRenderState) the uuid of the player it was extracted from. */
@Mixin(class_10055.class)
public class PlayerRenderStateMixin implements CustomContentRenderState {

    /**
     * Added to every player render state; null until PlayerRendererMixin writes it on extract.
     */
    @Unique private UUID customcontent$uuid;

    @Override public UUID customcontent$uuid() { return customcontent$uuid; }
    @Override public void customcontent$uuid(UUID id) { customcontent$uuid = id; }
}
