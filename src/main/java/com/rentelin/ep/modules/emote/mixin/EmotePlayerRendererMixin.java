package com.rentelin.ep.modules.emote.mixin;

import com.rentelin.ep.modules.emote.EmoteModule;
import com.rentelin.ep.modules.emote.EmoteRenderState;
import com.rentelin.ep.modules.emote.EmoteRuntime;
import com.rentelin.ep.modules.emote.EmoteState;

import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Populates the emote fields on {@link class_10055} after vanilla
 * extracts the player render state: the current pose and its intensity,
 * so the model mixin can apply the bone offsets.
 *
 * Players without an active pose get pose=0 and amount=0.
 */
@Mixin(class_1007.class)
public abstract class EmotePlayerRendererMixin {

    /**
     * Runs at TAIL, so vanilla extraction has already filled the state. Every enabled path writes
     * both fields, so a value from an earlier call on the same state never survives.
     */
    @Inject(method = "method_62604", at = @At("TAIL"), require = 0)
    private void emote$extract(class_742 player, class_10055 state,
                               float partialTick, CallbackInfo ci) {
        if (!EmoteModule.INSTANCE.isEnabled()) return; // module off: state left untouched

        // The cast works because the render-state mixin adds this interface to class_10055.
        EmoteRenderState es = (EmoteRenderState) state;

        // Fast path: nobody is emoting, just zero everything.
        if (!EmoteRuntime.isAnyActive()) {
            es.emote$pose(0);
            es.emote$amount(0f);
            return;
        }

        UUID id = player.method_5667();
        int pose = EmoteRuntime.poseFor(id);
        es.emote$pose(pose);
        // amountFor is only queried for a non-zero pose; pose 0 always gets amount 0.
        es.emote$amount(pose == 0 ? 0f : EmoteRuntime.amountFor(id));

        // Sitting pose: clear this render-state flag.
        if (pose == EmoteState.SIT) {
            // Other poses keep whatever value vanilla extraction set.
            state.field_53410 = false;
        }
    }
}
