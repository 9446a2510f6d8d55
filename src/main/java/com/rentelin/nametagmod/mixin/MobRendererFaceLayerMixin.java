/*
 * Runs each time a living entity renderer finishes its constructor, wrapping that renderer in a
 * new MoonMobFaceLayer and adding it through LivingEntityRendererAddLayerInvoker, so every
 * renderer gets its own layer instance.
 */
package com.rentelin.nametagmod.mixin;

import com.rentelin.ep.modules.moon.MoonMobFaceLayer;

import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** TimeWarped: registers {@link MoonMobFaceLayer} on every living entity
 *  renderer from the end of its constructor. */
@Mixin(class_922.class)
public abstract class MobRendererFaceLayerMixin {

    /**
     * require = 0: if this constructor signature is not matched, no layer is added and launch
     * continues.
     */
    @Inject(method = "<init>",
            at = @At("TAIL"), require = 0)
    private void ep$addMoonFace(class_5617.class_5618 context,
                                class_583 model, float shadowRadius,
                                CallbackInfo ci) {
        class_3887 layer = new MoonMobFaceLayer<>((class_3883) (Object) this);
        ((LivingEntityRendererAddLayerInvoker) this).ep$addLayer(layer);
    }
}
