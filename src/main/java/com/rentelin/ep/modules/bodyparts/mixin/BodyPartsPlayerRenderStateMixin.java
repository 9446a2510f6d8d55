/*
 * Stores body part data on each player render state: a cut mask, a transplant mask and one skin
 * per part bit. The renderer mixin fills these while extracting state and the transplant layer
 * reads them when drawing.
 */
package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.BodyPartsRenderState;

/** Body part fields added to {@link net.minecraft.class_10055}. */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.class_10055.class)
public class BodyPartsPlayerRenderStateMixin implements BodyPartsRenderState {

    @org.spongepowered.asm.mixin.Unique private int bodyparts$mask;
    @org.spongepowered.asm.mixin.Unique private int bodyparts$transplantMask;
    /**
     * Each slot matches one single-bit part flag, so the flag 1 << 3 lives in slot 3.
     */
    @org.spongepowered.asm.mixin.Unique private final net.minecraft.class_2960[] bodyparts$skins = new net.minecraft.class_2960[5]; // index = bit position

    @Override public int bodyparts$mask() { return bodyparts$mask; }
    @Override public void bodyparts$mask(int mask) { bodyparts$mask = mask; }
    @Override public int bodyparts$transplantMask() { return bodyparts$transplantMask; }
    @Override public void bodyparts$transplantMask(int mask) { bodyparts$transplantMask = mask; }

    @Override public net.minecraft.class_2960 bodyparts$skin(int bit) {
        // Only the lowest set bit picks the slot; a value of 0 gives 32, so reading returns null
        // and storing is ignored.
        int i = Integer.numberOfTrailingZeros(bit);
        return (i >= 0 && i < bodyparts$skins.length) ? bodyparts$skins[i] : null;
    }

    @Override public void bodyparts$putSkin(int bit, net.minecraft.class_2960 loc) {
        int i = Integer.numberOfTrailingZeros(bit);
        if (i >= 0 && i < bodyparts$skins.length) bodyparts$skins[i] = loc;
    }
}
