package com.rentelin.ep.modules.customcontent;

import net.minecraft.class_10042;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * Rysuje wgrany model GEO (ContentRuntime.GeoHandle) w miejscu gracza:
 * obrot wg yaw ciala, kalibracja (GeoCalibration), skala modelu oraz prosta
 * animacja glowy i konczyn.
 */
public final class DisguiseRenderer {
    /**
     * π/180, which converts degrees to radians.
     */
    private static final float DEG = 0.017453292F;

    private DisguiseRenderer() {}

    public static void render(class_10042 state, class_4587 matrices,
                               class_4597 vcp, int light,
                               ContentRuntime.GeoHandle h) {
        // A handle that is not fully loaded yet is skipped silently instead of drawing a partial
        // model.
        if (h == null || h.baked == null || h.texture == null) return;
        class_630 root = h.baked.root;
        // Every change to the matrix stack stays inside this push; the finally block pops it even
        // on an exception, so the stack stays balanced for later rendering.
        matrices.method_22903();
        try {
            // obrot wg yaw ciala (+180°) i dodatkowego yaw z kalibracji
            matrices.method_22907(class_7833.field_40716.rotationDegrees(
                    180.0f - state.field_53446 + GeoCalibration.extraYaw));

            // flipXY odwraca osie X i Y razem (odpowiada obrotowi 180° wokol Z).
            if (GeoCalibration.flipXY) {
                // Negating two axes keeps the handedness, so faces are not turned inside out.
                matrices.method_22905(-1f, -1f, 1f);
            }
            // -1.501 moves the model down from where the player renders; calibration and per-model
            // offsets are added on top.
            matrices.method_46416(0f, -1.501f + GeoCalibration.yOffset + h.yOff, 0f);

            float sc = h.scale * GeoCalibration.scaleMul;
            // A scale of exactly 1 is skipped; a zero or negative product is never applied.
            if (sc != 1f && sc > 0) matrices.method_22905(sc, sc, sc);

            animate(h.baked, state);

            class_4588 vc = vcp.getBuffer(class_1921.method_23578(h.texture));
            root.method_22698(matrices, vc, light, class_4608.field_21444);
        } catch (Throwable ignored) {
            // render co klatke: polykamy wyjatki, model moze chwilowo zniknac.
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * Animacja ciala modelu: wyszukuje NAZWANE kosci (typowe nazwy
     * vanilla/Blockbench) i ustawia je ze stanu renderu: GLOWA = yaw+pitch;
     * RAMIONA/NOGI = wahniecie wg fazy i sily ruchu konczyn.
     */
    private static void animate(GeoModel.Baked baked, class_10042 state) {
        // Lookups try names in order and take the first match; a missing bone is simply left
        // unanimated.
        class_630 head = find(baked, "head", "head2", "kopf", "glowa");
        class_630 rArm = find(baked, "rightarm", "right_arm", "armright", "arm_right", "rarm");
        class_630 lArm = find(baked, "leftarm", "left_arm", "armleft", "arm_left", "larm");
        class_630 rLeg = find(baked, "rightleg", "right_leg", "legright", "leg_right", "rleg");
        class_630 lLeg = find(baked, "leftleg", "left_leg", "legleft", "leg_left", "lleg");

        // GLOWA: yaw+pitch ze stanu renderu (w stopniach).
        if (head != null) {
            // The pose is reset first so rotations are added to the rest pose and do not build up
            // from frame to frame.
            head.method_41923();
            head.field_3675 += state.field_53447 * DEG; // yaw
            head.field_3654 += state.field_53448 * DEG; // pitch
        }

        // RAMIONA + NOGI: cos(faza) * amplituda * sila ruchu (ograniczona do 1);
        // prawa i lewa strona w przeciwfazie.
        float swing = state.field_53450;
        // The movement amount is capped at 1 so fast motion cannot make limbs swing too far. For
        // example, at amt 1 an arm swings up to ±1.0 rad and a leg up to ±1.4 rad.
        float amt = Math.min(state.field_53451, 1f);
        if (rArm != null) { rArm.method_41923(); rArm.field_3654 = (float) (rArm.field_3654 + Math.cos(swing * 0.6662f + Math.PI) * 2.0 * amt * 0.5); }
        if (lArm != null) { lArm.method_41923(); lArm.field_3654 = (float) (lArm.field_3654 + Math.cos(swing * 0.6662f) * 2.0 * amt * 0.5); }
        if (rLeg != null) { rLeg.method_41923(); rLeg.field_3654 = (float) (rLeg.field_3654 + Math.cos(swing * 0.6662f) * 1.4f * amt); }
        if (lLeg != null) { lLeg.method_41923(); lLeg.field_3654 = (float) (lLeg.field_3654 + Math.cos(swing * 0.6662f + Math.PI) * 1.4f * amt); }
    }

    private static class_630 find(GeoModel.Baked baked, String... names) {
        for (String n : names) {
            class_630 b = baked.byName.get(n);
            if (b != null) return b;
        }
        return null;
    }
}
