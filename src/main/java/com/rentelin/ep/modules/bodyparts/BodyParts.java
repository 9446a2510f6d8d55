/*
 * Keeps which body parts are cut as an int mask, with one bit per part. Small helpers test single
 * bits, count cut arms or legs, and map between part names and bits. Callers combine parts with |
 * and test them with has.
 */
package com.rentelin.ep.modules.bodyparts;

/** Maska odciętych części ciała + pomocnicze predykaty (bit helpers). */
public final class BodyParts {
    /**
     * Each part has its own power of two, so parts can be combined. For example, left arm plus
     * head is 1 | 16 = 17.
     */
    public static final int LEFT_ARM  = 1 << 0;
    public static final int RIGHT_ARM = 1 << 1;
    public static final int LEFT_LEG  = 1 << 2;
    public static final int RIGHT_LEG = 1 << 3;
    public static final int HEAD      = 1 << 4;

    private BodyParts() {}

    /**
     * True when mask and bit share any set bit. With a single-part constant this means "is that
     * part cut".
     */
    public static boolean has(int mask, int bit) { return (mask & bit) != 0; }
    /**
     * Gives 0, 1 or 2. For example, mask 12 (both legs) gives 2 and mask 4 gives 1.
     */
    public static int legsCut(int mask) { return (has(mask, LEFT_LEG) ? 1 : 0) + (has(mask, RIGHT_LEG) ? 1 : 0); }
    public static int armsCut(int mask) { return (has(mask, LEFT_ARM) ? 1 : 0) + (has(mask, RIGHT_ARM) ? 1 : 0); }
    public static boolean bothArms(int mask) { return has(mask, LEFT_ARM) && has(mask, RIGHT_ARM); }

    /** Nazwa czesci (LEFT_ARM ...) -> bit; nieznane -> 0 (ignoruj). */
    public static int bitForName(String name) {
        if (name == null) return 0;
        // Names match exactly and are case-sensitive, so "left_arm" returns 0 like any unknown
        // name.
        return switch (name) {
            case "LEFT_ARM" -> LEFT_ARM;
            case "RIGHT_ARM" -> RIGHT_ARM;
            case "LEFT_LEG" -> LEFT_LEG;
            case "RIGHT_LEG" -> RIGHT_LEG;
            case "HEAD" -> HEAD;
            default -> 0;
        };
    }

    public static String nameForBit(int bit) {
        // Only single-part values have a name. A combined mask such as 3, or 0, falls to the empty
        // string.
        return switch (bit) {
            case LEFT_ARM -> "LEFT_ARM";
            case RIGHT_ARM -> "RIGHT_ARM";
            case LEFT_LEG -> "LEFT_LEG";
            case RIGHT_LEG -> "RIGHT_LEG";
            case HEAD -> "HEAD";
            default -> "";
        };
    }
}
