package com.rentelin.ep.modules.szarosc.mixin;

/**
 * Szarość — refreshes the per-frame faded block-atlas copy at the TOP of the terrain prepare
 * ({@code ChunkSectionsToRender.method_72170()}, {@code addToFrameWithPrepareTasks()}), i.e. BEFORE any
 * terrain render pass samples the atlas. Self-disables at strength 0 (the refresh no-ops).
 *
 * require=0: if the class / method has a different mapping the injection is simply skipped (no crash).
 */
@org.spongepowered.asm.mixin.Mixin(targets = "net/minecraft/class_11532") // ChunkSectionsToRender
public abstract class ChunkSectionsToRenderFadedAtlasMixin {

    /**
     * HEAD matters because the faded copy must be refreshed before any terrain pass samples it; a
     * later hook point would let that frame draw from the stale copy.
     */
    @org.spongepowered.asm.mixin.injection.Inject(
            method = "method_72170", // ChunkSectionsToRender.addToFrameWithPrepareTasks(...)
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"), require = 0)
    private void szarosc$updateFadedAtlas(net.minecraft.class_11531 group,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // The frame counter advances only for this one group. Every other call reuses the same
        // sequence number, so the blit happens once per frame rather than once per call.
        if (group == net.minecraft.class_11531.field_61022) { // this group marks the start of a new frame
            com.rentelin.ep.modules.szarosc.render.NoTxtTerrain.nextFrame();
        }
        // This is called for every group, but updateFadedAtlas returns early on a repeat call
        // within the same frame when the size is unchanged.
        com.rentelin.ep.modules.szarosc.render.NoTxtTerrain.updateFadedAtlas();
    }
}
