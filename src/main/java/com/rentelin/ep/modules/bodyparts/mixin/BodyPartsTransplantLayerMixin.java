/*
 * Adds the transplant layer to every player renderer at the end of its constructor, with the
 * renderer as the layer's parent, so player rendering also draws transplanted parts. Also routes
 * method_55831 to the living-entity overload method_55832 through a cast.
 */
package com.rentelin.ep.modules.bodyparts.mixin;

/** Registers the transplant layer in the player renderer. */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.class_1007.class)
public abstract class BodyPartsTransplantLayerMixin
        extends net.minecraft.class_922<net.minecraft.class_742, net.minecraft.class_10055, net.minecraft.class_591> {

    private BodyPartsTransplantLayerMixin(net.minecraft.class_5617.class_5618 ctx,
                                          net.minecraft.class_591 model, float shadow) {
        super(ctx, model, shadow); // never called (mixin), for super() compilation
    }

    @org.spongepowered.asm.mixin.injection.Inject(
            method = "<init>", at = @org.spongepowered.asm.mixin.injection.At("TAIL"), require = 0)
    private void bodyparts$addLayer(net.minecraft.class_5617.class_5618 ctx,
                                    boolean slim, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        this.method_4046(new com.rentelin.ep.modules.bodyparts.render.BodyPartsTransplantLayer(this));
    }

    /** Delegates to the living-entity render state overload. */
    protected float method_55831(net.minecraft.class_10017 renderState) {
        // A state that is not a class_10042 would throw ClassCastException here.
        return super.method_55832((net.minecraft.class_10042) renderState);
    }
}
