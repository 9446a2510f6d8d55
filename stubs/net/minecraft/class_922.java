// Stand-in for Minecraft's class_922: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>>
        extends class_897<T, S> implements class_3883<S, M> {
    protected M field_4737;
    protected final List<class_3887<S, M>> field_4738 = new ArrayList<>();
    private final float shadowRadius;

    public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    protected final boolean method_4046(class_3887<S, M> layer) {
        return field_4738.add(layer);
    }

    protected boolean method_4055(T entity, double distanceSq) {
        return false;
    }

    protected float method_55832(class_10042 state) {
        return shadowRadius;
    }

    @Override
    public void method_3936(S state, class_4587 pose, class_4597 buffers, int light) {
        method_4054(state, pose, buffers, light);
    }

    /**
     * Poses the model and runs each layer, but draws no model and applies no body rotation or
     * scale, unlike the game.
     */
    public void method_4054(S state, class_4587 pose, class_4597 buffers, int light) {
        pose.method_22903();
        field_4737.method_2819(state);
        for (class_3887<S, M> layer : field_4738) {
            layer.method_4199(pose, buffers, light, state, state.field_53447, state.field_53448);
        }
        pose.method_22909();
    }
}
