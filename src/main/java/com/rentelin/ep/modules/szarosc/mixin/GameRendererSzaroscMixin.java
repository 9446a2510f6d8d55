package com.rentelin.ep.modules.szarosc.mixin;

/**
 * Szarość wrapper — desaturates the finished frame after {@code GameRenderer.render()} draws the world + GUI, using the live
 * current {@code szarosc} percentage. Self-disables at 100%. require=0: unavailable mapping ⇒ no-op.
 */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.class_757.class) // GameRenderer
public abstract class GameRendererSzaroscMixin {

    /**
     * TAIL runs after world and GUI are both drawn, so the desaturation covers the whole frame,
     * GUI included.
     */
    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_3192", // GameRenderer.render(DeltaTracker, boolean)
            at = @org.spongepowered.asm.mixin.injection.At("TAIL"), require = 0)
    private void szarosc$desaturate(net.minecraft.class_9779 deltaTracker, boolean renderLevel,
                                    org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Without a level the effect is skipped, so menus and loading screens stay in full colour.
        if (net.minecraft.class_310.method_1551().field_1687 == null) return; // no world loaded: leave it alone
        float pct = com.rentelin.nametagmod.Permissions.szarosc.currentPct();
        // For example, pct 25 gives strength 0.75, and pct 100 or above gives no call at all;
        // apply also returns on a strength of 0 or below.
        if (pct < 100f) {
            com.rentelin.ep.modules.szarosc.render.ScreenFx.desaturate(1f - pct / 100f);
        }
    }
}
