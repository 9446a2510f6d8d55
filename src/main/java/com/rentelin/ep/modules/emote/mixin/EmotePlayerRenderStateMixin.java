package com.rentelin.ep.modules.emote.mixin;

import com.rentelin.ep.modules.emote.EmoteRenderState;

import net.minecraft.class_10055;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds the emote fields to {@link class_10055}, the player render state. Accessors are provided
 * so {@link com.rentelin.ep.modules.emote.mixin.EmotePlayerRendererMixin} can populate them and the
 * model mixin can consume them.
 */
@Mixin(class_10055.class)
public class EmotePlayerRenderStateMixin implements EmoteRenderState {

    /**
     * Storage kept per render state. Pose 0 means no emote. amount is the blend factor, and values
     * at or below 0.001 have no effect.
     */
    @Unique private int emote$pose;
    @Unique private float emote$amount;

    /**
     * Each getter and setter pair shares one interface name and differs only by parameter.
     */
    @Override
    public int emote$pose() {
        return emote$pose;
    }

    @Override
    public void emote$pose(int pose) {
        this.emote$pose = pose;
    }

    @Override
    public float emote$amount() {
        return emote$amount;
    }

    @Override
    public void emote$amount(float amount) {
        this.emote$amount = amount;
    }
}
