package com.rentelin.ep.modules.bodyparts.render;

import com.rentelin.ep.modules.bodyparts.BodyParts;
import com.rentelin.ep.modules.bodyparts.BodyPartsSkinCache;

/**
 * Draws a cut-off body part as a 3D model with its source player's skin: in a GUI slot, held,
 * in first person and dropped on the ground.
 */
public final class BodyPartRenderer {

    /** Inventory (GUI) scale. */
    public static final float GUI_SCALE = 0.90f;
    /** GUI vertical offset. */
    public static final float GUI_Y = 0.0f;
    /** Held item scale and vertical offset. */
    public static final float HELD_SCALE = 1.00f;
    public static final float HELD_Y = 0.0f;

    /** First-person hand scale and offsets. */
    public static final float HAND_SCALE = 0.7f; // part size, fraction of the natural model size
    public static final float HAND_Y = 0.0f; // vertical offset
    // Separate offsets for the left and right hand.
    public static final float L_X = 0.4f; // left hand
    public static final float L_Y = -0.15f; // height
    public static final float L_Z = -0.5f;
    public static final float R_X = 0.0f;
    public static final float R_Y = -0.15f;
    public static final float R_Z = -0.3f;

    /** Dropped item scale and vertical offset. */
    public static final float DROP_SCALE = 0.6f;
    public static final float DROP_Y = 0.0f;

    /**
     * Built lazily on first use and kept for the process lifetime; a failed build leaves the field
     * null and is retried next call.
     */
    private static net.minecraft.class_591 wide;
    private static net.minecraft.class_591 slim;

    // Render diagnostics, throttled to one line per 1.5 s.
    private static long lastDbg = 0;

    private BodyPartRenderer() {}

    public static void dbg(String s) {
        long now = System.currentTimeMillis();
        // Messages inside 1.5 s of the last logged one are dropped, not queued.
        if (now - lastDbg > 1500) {
            lastDbg = now;
            com.rentelin.nametagmod.AuditLog.log("[BP-render] " + s);
        }
    }

    private static net.minecraft.class_591 model(boolean slimSkin) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        try {
            if (slimSkin) {
                if (slim == null)
                    slim = new net.minecraft.class_591(mc.method_31974()
                            .method_32072(net.minecraft.class_5602.field_27581), true);
                return slim;
            }
            if (wide == null)
                wide = new net.minecraft.class_591(mc.method_31974()
                        .method_32072(net.minecraft.class_5602.field_27577), false);
            return wide;
        } catch (Throwable t) {
            return null;
        }
    }

    private static final class Skin { net.minecraft.class_2960 tex; boolean slim; }

    /**
     * Resolves a player's skin from the player list, falling back to the skin cache.
     * Returns null if no skin is known.
     */
    private static Skin resolveSkin(java.util.UUID src) {
        if (src == null) return null;
        Skin sk = new Skin();
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            net.minecraft.class_640 info = mc.field_1724.field_3944.method_2871(src);
            if (info != null) {
                // Skin texture and model type (wide/slim).
                try {
                    net.minecraft.class_8685 ps = info.method_52810();
                    sk.tex = ps.comp_1626();
                    // Any model type other than slim is treated as wide.
                    sk.slim = ps.comp_1629() == net.minecraft.class_8685.class_7920.field_41122;
                } catch (Throwable ignored) {
                }
            }
        }
        // Not listed: use the last known skin (null if never seen).
        if (sk.tex == null) sk.tex = BodyPartsSkinCache.get(src);
        else BodyPartsSkinCache.put(src, sk.tex); // remember real ones for later lookups
        // A Skin is returned only with a texture, so callers may rely on tex being non-null.
        return sk.tex == null ? null : sk;
    }

    // ════════════════════ Contexts ════════════════════

    /** Inventory slot: mirrored on X. */
    public static boolean drawGui(String tag, net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light) {
        pose.method_22903();
        try {
            // Negative X scale mirrors the part; the matching pop in finally keeps the caller's
            // pose stack balanced even on exceptions.
            pose.method_22905(-1f, 1f, 1f);
            return render3D(tag, pose, buf, light, GUI_SCALE, GUI_Y, "gui");
        } finally {
            pose.method_22909();
        }
    }

    /** Held item: mirrored on X and Y. */
    public static boolean drawHeld(String tag, net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light) {
        pose.method_22903();
        try {
            pose.method_22905(-1f, -1f, 1f);
            return render3D(tag, pose, buf, light, HELD_SCALE, HELD_Y, "held");
        } finally {
            pose.method_22909();
        }
    }

    /**
     * First person in either hand, offset per hand
     * ({@link #L_X}/{@link #L_Y}/{@link #L_Z} left, {@link #R_X}/{@link #R_Y}/{@link #R_Z} right).
     */
    public static boolean drawHand(String tag, net.minecraft.class_811 ctx, net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light) {
        pose.method_22903();
        try {
            // Moves to the item's center before flipping so the flip mirrors around the center
            // instead of the corner.
            pose.method_46416(0.5f, 0.5f, 0.5f);
            pose.method_22905(-1f, -1f, 1f); // flip X and Y
            boolean left = (ctx == net.minecraft.class_811.field_4321);
            // The offsets are applied after the flip, so positive X and Y here point opposite to
            // the caller's axes.
            pose.method_46416(left ? L_X : R_X, left ? L_Y : R_Y, left ? L_Z : R_Z);
            return render3D(tag, pose, buf, light, HAND_SCALE, HAND_Y, "hand");
        } finally {
            pose.method_22909();
        }
    }

    /** Dropped on the ground. */
    public static boolean drawDrop(String tag, net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light) {
        pose.method_22903();
        try {
            // Lift the part slightly off the ground.
            pose.method_46416(0f, 0.2f, 0f);
            pose.method_22905(-1f, -1f, 1f);
            return render3D(tag, pose, buf, light, DROP_SCALE, DROP_Y, "drop");
        } finally {
            pose.method_22909();
        }
    }

    // ════════════════════ Core ════════════════════

    /**
     * @param tag       body part tag in the form {@code uuid:part}
     * @param modScale  uniform scale applied to the part
     * @param centerY   extra vertical offset added to the part's center
     */
    private static boolean render3D(String tag, net.minecraft.class_4587 pose, net.minecraft.class_4597 buf,
                                    int light, float modScale, float centerY, String ctx) {
        if (tag == null) return false;
        int idx = tag.lastIndexOf(':');
        // lastIndexOf lets the UUID keep its own dashes; an index of 0 means an empty UUID and is
        // rejected.
        if (idx <= 0) return false;
        java.util.UUID uuid;
        int part;
        try {
            uuid = java.util.UUID.fromString(tag.substring(0, idx));
            part = Integer.parseInt(tag.substring(idx + 1));
        } catch (Exception e) {
            return false;
        }
        // The head is skipped here and drawn only by the transplant layer.
        if (part == BodyParts.HEAD) return false; // head: not drawn here

        Skin sk = resolveSkin(uuid);
        // The model is only created once a skin is known, so the slim flag is always the resolved
        // one.
        net.minecraft.class_591 pm = sk == null ? null : model(sk.slim);
        dbg("render3D ctx=" + ctx + " part=" + part + " skin=" + (sk != null && sk.tex != null)
                + " model=" + (pm != null) + " scale=" + modScale);
        if (sk == null) return false;
        if (pm == null) return false; // skin known but the model could not be created
        net.minecraft.class_630 base, overlay;
        if (part == BodyParts.LEFT_ARM) {
            base = pm.field_27433;
            overlay = pm.field_3484;
        } else if (part == BodyParts.RIGHT_ARM) {
            base = pm.field_3401;
            overlay = pm.field_3486;
        } else if (part == BodyParts.LEFT_LEG) {
            base = pm.field_3397;
            overlay = pm.field_3482;
        } else if (part == BodyParts.RIGHT_LEG) {
            base = pm.field_3392;
            overlay = pm.field_3479;
        } else return false;

        // Legs (4, 8) are 12 px tall against 8 px wide parts; recentering by -0.375 (6/16) versus
        // -0.25 (4/16) puts the middle of each part at the origin.
        float recenterY = (part == BodyParts.LEFT_LEG || part == BodyParts.RIGHT_LEG) ? -0.375f : -0.25f;

        net.minecraft.class_4588 vc = buf.getBuffer(net.minecraft.class_1921.method_23578(sk.tex));

        // The model parts are shared with other rendering, so their visibility is saved and
        // restored in finally.
        boolean bv = base.field_3665, ov = overlay.field_3665;
        try {
            // Reset the part's pose and pivot and force it visible.
            base.method_41923();
            base.method_2851(0f, 0f, 0f);
            base.field_3665 = true;
            overlay.method_41923();
            overlay.method_2851(0f, 0f, 0f);
            overlay.field_3665 = true;
            // Scale, then move the part's center into place.
            pose.method_22905(modScale, modScale, modScale);
            pose.method_46416(0f, recenterY + centerY, 0f);
            // Base layer, then the overlay layer.
            base.method_22698(pose, vc, light, net.minecraft.class_4608.field_21444);
            overlay.method_22698(pose, vc, light, net.minecraft.class_4608.field_21444);
        } catch (Throwable t) {
            return false;
        } finally {
            base.field_3665 = bv;
            overlay.field_3665 = ov;
        }
        return true;
    }

}
