package com.rentelin.ep.modules.bodyparts;

import net.minecraft.class_2960;

/**
 * Dane per-encja dla renderera: maska odcietych czesci, maska czesci
 * przeszczepionych i skory przeszczepionych czesci.
 */
public interface BodyPartsRenderState {
    /**
     * Overloaded pair: the no-argument form reads the mask, the int form sets it.
     */
    int bodyparts$mask();
    void bodyparts$mask(int mask);

    /** Maska czesci przeszczepionych (bity jak maska). */
    int bodyparts$transplantMask();
    /**
     * Uses the same bit values as the cut mask; a set bit means that part is a transplant.
     */
    void bodyparts$transplantMask(int mask);

    /** Skora konkretnej czesci przeszczepu (bit z BodyParts). */
    class_2960 bodyparts$skin(int part);
    /**
     * Stored per single part bit, so lookups should use one bit, not a mask.
     */
    void bodyparts$putSkin(int part, class_2960 id);
}
