/*
 * Holds one placed camera as an immutable value: its number, its position and the yaw and pitch it
 * faces, all set once in the constructor.
 */
package com.rentelin.ep.modules.spectator;

import net.minecraft.class_243;

/** Postawiona kamera: numer, pozycja i kierunek patrzenia. */
public final class PlacedCamera {
    public final int index;
    public final class_243 pos;
    public final float yaw;
    public final float pitch;

    public PlacedCamera(int index, class_243 pos, float yaw, float pitch) {
        this.index = index;
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
