package com.rentelin.ep.modules.szarosc.render;

/**
 * Szarość: a desaturated, per-frame mirror of the block atlas that the terrain samples instead of the real one.
 *
 * {@link #updateFadedAtlas()} GPU-blits the live atlas into a SEPARATE faded RGBA8 texture through the
 * {@code szarosc_notxt} fragment shader with strength s = 1 − pct/100 (0 at 100%). The live atlas is never written.
 * {@link com.rentelin.ep.modules.szarosc.mixin.ChunkSectionLayerNoTxtMixin} swaps the terrain's sampler-0 view to the
 * faded one. The blitter pipeline is built lazily; inert at strength 0.
 */
public final class NoTxtTerrain {

    private NoTxtTerrain() {}

    private static final String NS = "nametagmod";
    private static final int UBO_SIZE = 16;

    private static com.mojang.blaze3d.pipeline.RenderPipeline mixPipeline;
    private static com.mojang.blaze3d.textures.GpuTexture fadedTex;
    private static com.mojang.blaze3d.textures.GpuTextureView fadedView;
    private static int fadedW = -1, fadedH = -1;
    private static com.mojang.blaze3d.buffers.GpuBuffer strengthUbo;
    private static java.nio.ByteBuffer strengthData;
    private static long lastBlitFrame = -1, frameSeq = 0;
    private static boolean loggedError = false;
    /**
     * Each flag latches true after its first log and is never reset, so each message appears at
     * most once per session.
     */
    private static boolean diagActive = false, diagBlit = false, diagWrap = false; // one-shot diagnostic log markers

    /** True while the notxt percentage is below 100, i.e. the faded atlas should be substituted. */
    public static boolean active() {
        // Any failure while reading the permission counts as inactive, so a broken permission
        // lookup falls back to vanilla terrain instead of throwing inside the render thread.
        try {
            boolean on = com.rentelin.nametagmod.Permissions.notxt.currentPct() < 100f;
            if (on && !diagActive) { diagActive = true; com.rentelin.nametagmod.AuditLog.log("[notxt-diag] active=true pct=" + com.rentelin.nametagmod.Permissions.notxt.currentPct()); }
            return on;
        } catch (Throwable t) { return false; }
    }

    /** One-shot log that the sampler-0 swap fired. */
    public static void noteWrap(boolean fadedNull) {
        if (!diagWrap) { diagWrap = true; com.rentelin.nametagmod.AuditLog.log("[notxt-diag] wrap Sampler0 fired, fadedNull=" + fadedNull); }
    }

    /**
     * The result is clamped to 0..1: pct 40 gives 0.6, pct 150 gives 0, and pct -20 gives 1.
     */
    private static float strength() {
        float pct = com.rentelin.nametagmod.Permissions.notxt.currentPct();
        float s = 1f - pct / 100f;
        return s < 0f ? 0f : (s > 1f ? 1f : s);
    }

    /**
     * Refresh the faded atlas from the live block atlas (GPU blit). Called at the top of the terrain prepare;
     * blits at most once per frame. No-op at strength 0 / off.
     */
    public static void updateFadedAtlas() {
        try {
            if (!active()) return;
            float s = strength();
            // Strength 0 means no blit, and the previous faded view stays in place. That view is
            // only substituted while active() is true, which requires pct below 100 and therefore
            // s above 0.
            if (s <= 0f) return;
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (mc == null) return;
            net.minecraft.class_1044 atlas = mc.method_1531()
                    .method_4619(net.minecraft.class_1059.field_5275); // TextureAtlas.LOCATION_BLOCKS
            if (atlas == null) return;
            com.mojang.blaze3d.textures.GpuTexture atlasTex = atlas.method_68004();
            com.mojang.blaze3d.textures.GpuTextureView atlasView = atlas.method_71659();
            if (atlasTex == null || atlasView == null) return;
            int w = atlasTex.getWidth(0);
            int h = atlasTex.getHeight(0);
            // A zero-size atlas would also produce a zero-size render target, so it is rejected
            // here.
            if (w <= 0 || h <= 0) return;
            // the prepare hook runs several times per frame: skip the blit if this frame already has an
            // up-to-date faded copy of the same size
            long now = frameSeq;
            // The skip needs all four conditions together. A changed atlas size has to re-blit
            // even within the same frame, because ensureFaded recreates the target and leaves it
            // empty.
            if (now == lastBlitFrame && fadedView != null && w == fadedW && h == fadedH) return;

            ensureFaded(w, h);
            ensureUbo();
            // If texture or buffer creation failed, the method bails out without touching
            // lastBlitFrame, so the next call retries.
            if (fadedView == null || strengthUbo == null) return;
            com.mojang.blaze3d.pipeline.RenderPipeline pipeline = getMixPipeline();

            com.mojang.blaze3d.systems.CommandEncoder enc = com.mojang.blaze3d.systems.RenderSystem.getDevice().createCommandEncoder();
            java.nio.ByteBuffer bb = strengthData();
            // Only the first float of the 16-byte buffer is written; the remaining bytes are
            // whatever the direct buffer was allocated with.
            bb.putFloat(0, s);
            enc.writeToBuffer(strengthUbo.slice(), bb);

            com.mojang.blaze3d.buffers.GpuBuffer quad = com.mojang.blaze3d.systems.RenderSystem.getQuadVertexBuffer();
            com.mojang.blaze3d.systems.RenderSystem.class_5590 seq =
                    com.mojang.blaze3d.systems.RenderSystem.getSequentialBuffer(com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27382);
            // Six sequential indices draw the two triangles of the fullscreen quad.
            com.mojang.blaze3d.buffers.GpuBuffer indices = seq.method_68274(6);

            // The render target is the faded texture, never the live atlas, so the vanilla atlas
            // is read but never modified.
            com.mojang.blaze3d.systems.RenderPass pass = enc.createRenderPass(() -> "notxt_faded_atlas", fadedView, java.util.OptionalInt.empty());
            try {
                pass.setPipeline(pipeline);
                pass.setUniform("SzaroscInfo", strengthUbo);
                pass.bindSampler("InSampler", atlasView); // live block atlas
                pass.setVertexBuffer(0, quad);
                pass.setIndexBuffer(indices, seq.method_31924());
                pass.drawIndexed(0, 0, 6, 1);
            } finally {
                // The pass is closed even if a bind or draw throws, so an open pass is never
                // carried into later rendering.
                pass.close();
            }
            // The frame is marked as done only after a completed draw, so a failed blit is retried
            // on the next call in the same frame.
            lastBlitFrame = now;
            if (!diagBlit) { diagBlit = true; com.rentelin.nametagmod.AuditLog.log("[notxt-diag] blit OK w=" + w + " h=" + h + " s=" + s + " fadedView=" + (fadedView != null)); }
        } catch (Throwable t) {
            // Every failure is swallowed so terrain rendering goes on, but only the first one is
            // logged.
            if (!loggedError) { loggedError = true; com.rentelin.nametagmod.AuditLog.log("notxt faded-atlas update error: " + t); }
        }
    }

    /** Mark a new frame so {@link #updateFadedAtlas()} re-blits once. */
    public static void nextFrame() { frameSeq++; }

    /** The faded block-atlas view the terrain should sample, or null if not ready (mixin then no-ops → vanilla atlas). */
    public static com.mojang.blaze3d.textures.GpuTextureView fadedView() {
        return fadedView;
    }

    private static void ensureFaded(int w, int h) {
        // On a size change the old texture and view are closed first, and a fresh pair is then
        // built at the new size below.
        if (fadedTex != null && (w != fadedW || h != fadedH)) releaseFaded();
        if (fadedTex == null) {
            com.mojang.blaze3d.textures.GpuTexture tex = com.mojang.blaze3d.systems.RenderSystem.getDevice()
                    .createTexture(() -> "notxt_faded_atlas", 13,
                            com.mojang.blaze3d.textures.TextureFormat.RGBA8, w, h, 1, 1);
            // Nearest filtering keeps atlas texels from blending into their neighbours during the
            // blit.
            tex.setTextureFilter(com.mojang.blaze3d.textures.FilterMode.NEAREST, false);
            fadedTex = tex;
            fadedView = com.mojang.blaze3d.systems.RenderSystem.getDevice().createTextureView(tex);
            fadedW = w;
            fadedH = h;
        }
    }

    private static void ensureUbo() {
        if (strengthUbo == null) strengthUbo = com.mojang.blaze3d.systems.RenderSystem.getDevice()
                .createBuffer(() -> "notxt_strength_ubo", 136, UBO_SIZE);
    }

    /**
     * The buffer is direct and in native order, as the GPU upload path expects. It is allocated
     * once and reused each frame, with the value written at an absolute index so its position
     * never moves.
     */
    private static java.nio.ByteBuffer strengthData() {
        if (strengthData == null)
            strengthData = java.nio.ByteBuffer.allocateDirect(UBO_SIZE).order(java.nio.ByteOrder.nativeOrder());
        return strengthData;
    }

    // --- pipeline builder ------------------------------------------------------------------------

    private static com.mojang.blaze3d.pipeline.RenderPipeline getMixPipeline() {
        // The pipeline is built once and cached. It has the same shape as the ScreenFx builder,
        // but with the notxt fragment shader.
        if (mixPipeline == null) mixPipeline = com.mojang.blaze3d.pipeline.RenderPipeline.builder()
                .withLocation(net.minecraft.class_2960.method_60655(NS, "pipeline/szarosc_notxt"))
                .withVertexShader(net.minecraft.class_2960.method_60655(NS, "core/szarosc_fullscreen"))
                .withFragmentShader(net.minecraft.class_2960.method_60655(NS, "core/szarosc_notxt"))
                .withSampler("InSampler")
                .withUniform("SzaroscInfo", net.minecraft.class_10789.field_60031)
                .withDepthTestFunction(com.mojang.blaze3d.platform.DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withColorWrite(true)
                .withVertexFormat(net.minecraft.class_290.field_1592, com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27382)
                .build();
        return mixPipeline;
    }

    // --- lifecycle -------------------------------------------------------------------------------

    private static void releaseFaded() {
        if (fadedView != null) {
            // The view is closed before the texture it was created from.
            fadedView.close();
            fadedView = null;
        }
        if (fadedTex != null) {
            fadedTex.close();
            fadedTex = null;
        }
        fadedW = -1;
        fadedH = -1;
        // Resetting this forces the next update to blit, even when the frame counter has not
        // moved.
        lastBlitFrame = -1; // force a re-blit after a resize
    }

    /** Release GPU resources. */
    public static void release() {
        // Release failures are ignored, but the buffer reference is only cleared if its close
        // succeeds.
        try {
            releaseFaded();
            if (strengthUbo != null) {
                strengthUbo.close();
                strengthUbo = null;
            }
        } catch (Throwable ignored) {}
    }
}
