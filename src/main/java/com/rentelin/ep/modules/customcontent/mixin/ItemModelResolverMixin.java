package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.CustomContentModule;
import com.rentelin.ep.modules.customcontent.HeldItemReskinHolder;
import com.rentelin.ep.modules.customcontent.ItemKeys;
import com.rentelin.ep.modules.customcontent.ItemRuntime;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stamps the stack's custom identifier onto the ItemStackRenderState so it reaches the render
 *  step (which has no stack param), and adds the id and whether its model is loaded to the
 *  state's identity. */
@Mixin(class_10442.class)
public abstract class ItemModelResolverMixin {

    @Inject(method = "method_65596", at = @At("TAIL"), require = 0)
    private void customcontent$stampId(class_10444 state,
                                    class_1799 stack,
                                    class_811 displayContext,
                                    class_1937 level,
                                    class_1309 owner,
                                    int seed,
                                    CallbackInfo ci) {
        if (!CustomContentModule.INSTANCE.isEnabled() || !ItemKeys.anyActive()) return;
        if (stack == null || stack.method_7960()) return;
        try {
            // A null result is also stamped, which clears any id left from an earlier stack.
            String id = ItemKeys.lookupKey(stack);
            // Stamp the id first, before the identity salt below.
            ((HeldItemReskinHolder) state).customcontent$heldId(id);
            if (id != null) {
                boolean present = ItemRuntime.handleFor(id) != null;
                // For example "cc:cmd:sword:1". The identity changes when the model becomes loaded,
                // so a state cached before loading is not reused.
                String identity = "cc:" + id + ":" + (present ? 1 : 0);
                state.method_70946(identity);
            }
        } catch (Throwable ignored) {
        }
    }
}
