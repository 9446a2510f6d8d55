/*
 * Replaces the cape texture in a player's render state once the renderer has filled that state,
 * while the cape module is enabled. The local player's cape ID comes from the config and every
 * other player's from CapesRuntime. CapesCatalog turns the ID into a hash, and CapesTextures turns
 * the hash into a texture location. A null or empty result at any step leaves the state as the
 * renderer built it.
 */
package com.rentelin.ep.modules.pelerynki.mixin;

import com.rentelin.ep.modules.pelerynki.CapesCatalog;
import com.rentelin.ep.modules.pelerynki.CapesRuntime;
import com.rentelin.ep.modules.pelerynki.CapesTextures;
import com.rentelin.ep.modules.pelerynki.PelerynkiModule;

import dev.syriria.SyriRiaConfig;

import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Podmienia teksture peleryny gracza na wybrana pelerynke (Pelerynki EP).
 * Wstrzykniecie na koncu {@code method_62604}, po wypelnieniu stanu
 * renderowania {@code class_10055}, podmienia pole skina.
 */
@Mixin(value = class_1007.class, priority = 1500)
public abstract class PelerynkiPlayerRendererMixin {

    /**
     * TAIL runs after the original method has written the skin record, so the swap is not
     * overwritten by it; require = 0 lets loading continue if the target method is not found.
     */
    @Inject(method = "method_62604", at = @At("TAIL"), require = 0)
    private void pelerynki$applyCape(class_742 player, class_10055 state, float partialTick, CallbackInfo ci) {
        if (!PelerynkiModule.INSTANCE.isEnabled()) return;

        UUID id = player.method_5667();
        class_310 mc = class_310.method_1551();
        String capeId;
        // Wlasna peleryna pochodzi z konfiguracji, pozostali gracze z CapesRuntime.
        if (mc.field_1724 != null && id.equals(mc.field_1724.method_5667())) {
            capeId = SyriRiaConfig.get().capeId;
        } else {
            capeId = CapesRuntime.get(id);
        }
        // No chosen cape keeps the cape the renderer already set.
        if (capeId == null || capeId.isEmpty()) return;
        String sha = CapesCatalog.shaFor(capeId);
        if (sha == null) return;
        class_2960 loc = CapesTextures.locFor(sha);
        if (loc == null) return;

        // Nowy rekord skina z oryginalnymi polami, oprocz tekstury peleryny.
        class_8685 cur = state.field_53520;
        // Without a skin record there is nothing to copy the other fields from.
        if (cur == null) return;
        state.field_53520 = new class_8685(
                cur.comp_1626(),
                cur.comp_1911(),
                loc,
                cur.comp_1628(),
                cur.comp_1629(),
                cur.comp_1630());
        state.field_53532 = true;
    }
}
