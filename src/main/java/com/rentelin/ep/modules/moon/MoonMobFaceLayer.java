/*
 * A render layer that draws one textured, fully lit quad over the front face of a model's head.
 * Each frame, method_4199 decides from MoonState whether to draw: player states while playerFaceOn
 * is set, every other state while isWarpActive is true. It then looks up the face bounds from geo
 * and the head part from head, returning early if either is missing. The quad is emitted after the
 * head part adjusts the pose, between a push and a pop, so the parent's pose is unchanged
 * afterwards.
 */
package com.rentelin.ep.modules.moon;

import com.rentelin.nametagmod.mixin.ChickenHeadAccessor;
import com.rentelin.nametagmod.mixin.QuadrupedHeadAccessor;

import net.minecraft.class_10009;
import net.minecraft.class_10042;
import net.minecraft.class_10053;
import net.minecraft.class_10055;
import net.minecraft.class_10063;
import net.minecraft.class_10080;
import net.minecraft.class_10750;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_558;
import net.minecraft.class_572;
import net.minecraft.class_583;
import net.minecraft.class_597;
import net.minecraft.class_620;
import net.minecraft.class_630;

import org.joml.Matrix4f;

/**
 * Straszna twarz ksiezyca nakladana na przod glowy modelu: na mobach gdy warp
 * jest aktywny (MoonState.isWarpActive), na graczach gdy wlaczone /moon face
 * (MoonState.playerFaceOn).
 */
public final class MoonMobFaceLayer<S extends class_10042, M extends class_583<S>>
        extends class_3887<S, M> {

    /**
     * Texture stretched once across each face quad.
     */
    private static final class_2960 TEX = class_2960.method_60655("nametagmod", "textures/entity/moon_mob_face.png");
    /**
     * Packed light value given to every vertex instead of the light passed into method_4199.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public MoonMobFaceLayer(class_3883<S, M> parent) {
        super(parent);
    }

    /** {xMin, yTop, xMax, yBottom, zFront} ściany przedniej głowy w pikselach. */
    private static float[] geo(class_10042 s) {
        // Bounds are in model pixels and are divided by 16 before use. Any state type not listed
        // returns null, which turns the layer off for that state.
        if (s instanceof class_10053) return new float[]{-4, -4, 4, 4, -8.5f};
        if (s instanceof class_10750) return new float[]{-4, -4, 4, 4, -6.5f};
        if (s instanceof class_10009) return new float[]{-2, -6, 2, 0, -2.5f};
        if (s instanceof class_10063) return new float[]{-3, -4, 3, 2, -6.5f};
        if (s instanceof class_10080) return new float[]{-4, -8, 4, 0, -4.2f};
        if (s instanceof class_10055) return new float[]{-4, -8, 4, 0, -4.1f};   // gracz
        return null;
    }

    /** Część GŁOWY modelu; quadruped/kura przez accessory. */
    private static class_630 head(class_583<?> model) {
        // Quadruped and chicken heads are read through accessor mixins, while the other two model
        // types expose their head directly. An unmatched model returns null and nothing is drawn.
        if (model instanceof class_597) return ((QuadrupedHeadAccessor) model).ep$getHead();
        if (model instanceof class_558) return ((ChickenHeadAccessor) model).ep$getHead();
        if (model instanceof class_620 vm) return vm.method_2838();
        if (model instanceof class_572<?> hm) return hm.field_3398;
        return null;
    }

    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light, S state,
                            float yRot, float xRot) {
        // Gracze wg /moon face, moby wg aktywnego warpu.
        if (state instanceof class_10055 ? !MoonState.playerFaceOn : !MoonState.isWarpActive()) return;
        float[] box = geo(state);
        if (box == null) return;
        // method_17165 supplies the parent renderer's model, whose type decides which head lookup
        // applies.
        class_630 head = head(method_17165());
        if (head == null) return;

        pose.method_22903();
        // From here on, the quad coordinates are relative to the head part, as set by
        // method_22703.
        head.method_22703(pose);

        class_4588 vc = buffers.getBuffer(class_1921.method_23578(TEX));
        class_4587.class_4665 ps = pose.method_23760();
        Matrix4f m = ps.method_23761();
        // Worked example for class_10055: x runs -4..4 px, which is -0.25..0.25, y runs -8..0 px,
        // which is -0.5..0, and z is -4.1/16 = -0.25625.
        float x0 = box[0] / 16f, yT = box[1] / 16f, x1 = box[2] / 16f, yB = box[3] / 16f;
        float z = box[4] / 16f;
        // Corners go top-left, top-right, bottom-right, bottom-left with UV (0,0), (1,0), (1,1),
        // (0,1), mapping the whole texture onto the box once. Changing the order or the UVs would
        // flip or twist the face.
        vert(vc, ps, m, x0, yT, z, 0, 0);
        vert(vc, ps, m, x1, yT, z, 1, 0);
        vert(vc, ps, m, x1, yB, z, 1, 1);
        vert(vc, ps, m, x0, yB, z, 0, 1);
        // Pops the entry pushed before the head transform; without it, that transform would carry
        // over into later rendering.
        pose.method_22909();
    }

    private static void vert(class_4588 vc, class_4587.class_4665 ps, Matrix4f m,
                             float x, float y, float z, float u, float v) {
        // Every vertex is opaque white, uses overlay class_4608.field_21444 and FULL_BRIGHT light,
        // and gets normal (0, 0, -1) through ps, so the face looks the same in any lighting.
        vc.method_22918(m, x, y, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(FULL_BRIGHT)
                .method_60831(ps, 0f, 0f, -1f);
    }
}
