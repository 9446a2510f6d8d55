package com.rentelin.nametagmod.mixin;

import net.minecraft.class_3887;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Lets {@link MobRendererFaceLayerMixin} add a render layer to living
 *  entity renderers. */
@Mixin(class_922.class)
public interface LivingEntityRendererAddLayerInvoker {
    /**
     * The return value from the invoked method is not used by the caller.
     */
    @Invoker("method_4046")
    boolean ep$addLayer(class_3887<?, ?> layer);
}
