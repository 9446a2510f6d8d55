package com.rentelin.ep.modules.customcontent;

/**
 * Live calibration knobs for geo model rendering, adjustable at runtime until
 * the model sits and faces correctly.
 */
public final class GeoCalibration {
    private GeoCalibration() {}

    /** Extra yaw (degrees). */
    public static volatile float extraYaw = 0f;
    /** Extra vertical offset. */
    public static volatile float yOffset = 0f;
    /** Multiplies the model size (1.0 = as authored). */
    public static volatile float scaleMul = 1f;
    /** Axis swap toggle. */
    public static volatile boolean flipXY = true;

    /**
     * One-line dump of all knobs for display while calibrating.
     */
    public static String describe() {
        return "extraYaw=" + extraYaw + " yOffset=" + yOffset
                + " scaleMul=" + scaleMul + " flipXY=" + flipXY;
    }
}
