package com.rentelin.ep.modules.szarosc.mixin;

/**
 * Szarość backstop — wraps
 * {@code ChunkSectionLayer.method_72024()} ({@code textureView()}): the sampler-0 texture view the
 * terrain blocks bind. While the notxt effect is active this swaps that view to the per-frame faded copy of the
 * block atlas, so terrain samples the desaturated tiles. If the faded copy isn't ready the vanilla view is kept.
 * require=0 (no-op if the mapping/target differs); self-disables at 100.
 */
@org.spongepowered.asm.mixin.Mixin(targets = "net/minecraft/class_11515") // ChunkSectionLayer
public abstract class ChunkSectionLayerNoTxtMixin {

    /**
     * Runs at HEAD and cancels only by setting a return value, so when no faded view exists the
     * vanilla method runs unchanged and terrain keeps the live atlas.
     */
    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_72024", // ChunkSectionLayer.textureView()
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            cancellable = true, require = 0)
    private void szarosc$swapAtlas(
            org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<com.mojang.blaze3d.textures.GpuTextureView> cir) {
        // The swap is gated on the notxt percentage alone; a null faded view, which occurs before
        // the first successful blit or after release, still falls through to vanilla.
        if (com.rentelin.ep.modules.szarosc.render.NoTxtTerrain.active()) {
            com.mojang.blaze3d.textures.GpuTextureView faded = com.rentelin.ep.modules.szarosc.render.NoTxtTerrain.fadedView();
            // This only logs once, on the first wrap, so a null reported here reflects the first
            // frame only and says nothing about later frames.
            com.rentelin.ep.modules.szarosc.render.NoTxtTerrain.noteWrap(faded == null);
            if (faded != null) {
                cir.setReturnValue(faded);
            }
        }
    }
}
