package com.rentelin.ep.modules.szarosc.render;

/**
 * GPU pipeline for the full-screen post effect. Copies the main colour into a temp GpuTexture (copyTextureToTexture),
 * then redraws it onto main colour through {@code szarosc_desaturate.fsh}. Pipelines are built lazily at
 * first use.
 */
public final class ScreenFx {

    private ScreenFx() {}

    private static final String NS = "nametagmod";
    /** SzaroscInfo UBO size in bytes; only the strength float at offset 0 is written. */
    private static final int UBO_SIZE = 16;

    private static com.mojang.blaze3d.pipeline.RenderPipeline desaturatePipeline;
    private static com.mojang.blaze3d.textures.GpuTexture tempColor;
    private static com.mojang.blaze3d.textures.GpuTextureView tempColorView;
    private static int tempW = -1, tempH = -1;
    private static com.mojang.blaze3d.buffers.GpuBuffer strengthUbo;
    private static java.nio.ByteBuffer strengthData;
    private static boolean loggedError = false; // log a render fault only once

    // --- public fade entry points (strength in [0..1]) ------------------------------------------

    /** Desaturate the finished frame toward greyscale. {@code s} = desaturation strength in [0..1]. */
    public static void desaturate(float s) {
        // The pipeline is passed as a supplier so it is built only after apply has passed its
        // strength and framebuffer checks.
        apply(s, ScreenFx::getDesaturatePipeline, "Szarosc desaturate");
    }

    // --- shared apply path: copy main colour to temp, fullscreen-blit back through the faded pipeline ----------

    /**
     * Applies one fade pipeline to the finished frame: copies main colour into a temp texture, then blits it back
     * through {@code pipelineSupplier}'s pipeline with the given strength. The first render fault is logged; the
     * exception is swallowed so it doesn't kill the whole frame.
     */
    private static void apply(float s, java.util.function.Supplier<com.mojang.blaze3d.pipeline.RenderPipeline> pipelineSupplier,
                              String debugName) {
        // Strength at or below 0 returns before any GPU work; values above 1 are capped at 1.
        if (s <= 0f) return;
        if (s > 1f) s = 1f;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null) return;
        net.minecraft.class_276 main = mc.method_1522();
        if (main == null) return;
        com.mojang.blaze3d.textures.GpuTexture mainColor = main.method_30277();
        com.mojang.blaze3d.textures.GpuTextureView mainColorView = main.method_71639();
        if (mainColor == null || mainColorView == null) return;
        // The size is taken from the render target's fields rather than from the texture, and the
        // copy below covers exactly this w by h area.
        int w = main.field_1482, h = main.field_1481;
        if (w <= 0 || h <= 0) return;

        try {
            // Pipeline creation sits inside the try, so a shader that fails to build is logged
            // once and the frame is left unmodified.
            com.mojang.blaze3d.pipeline.RenderPipeline pipeline = pipelineSupplier.get();
            ensureTemp(w, h);
            ensureUbo();

            com.mojang.blaze3d.systems.CommandEncoder enc = com.mojang.blaze3d.systems.RenderSystem.getDevice().createCommandEncoder();
            // 1) copy the frame's main colour into the temp texture (whole colour plane)
            enc.copyTextureToTexture(mainColor, tempColor, 0, 0, 0, 0, 0, w, h);

            // 2) strength UBO: one float at offset 0
            java.nio.ByteBuffer bb = strengthData();
            bb.putFloat(0, s);
            enc.writeToBuffer(strengthUbo.slice(), bb);

            com.mojang.blaze3d.buffers.GpuBuffer quad = com.mojang.blaze3d.systems.RenderSystem.getQuadVertexBuffer();
            com.mojang.blaze3d.systems.RenderSystem.class_5590 seq =
                    com.mojang.blaze3d.systems.RenderSystem.getSequentialBuffer(com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27382);
            com.mojang.blaze3d.buffers.GpuBuffer indices = seq.method_68274(6);

            // 3) fullscreen draw onto main colour with temp as input and strength as the pipeline's uniform
            com.mojang.blaze3d.systems.RenderPass pass = enc.createRenderPass(() -> debugName, mainColorView, java.util.OptionalInt.empty());
            try {
                pass.setPipeline(pipeline);
                pass.setUniform("SzaroscInfo", strengthUbo);
                // The temp copy is sampled here, not main colour itself.
                pass.bindSampler("InSampler", tempColorView);
                pass.setVertexBuffer(0, quad);
                pass.setIndexBuffer(indices, seq.method_31924());
                pass.drawIndexed(0, 0, 6, 1);
            } finally {
                pass.close();
            }
        } catch (Throwable t) {
            if (!loggedError) {
                loggedError = true;
                com.rentelin.nametagmod.AuditLog.log("szarosc render error: " + t);
            }
            // a broken screen effect shouldn't crash the whole frame.
        }
    }

    // --- lazy GPU resources ---------------------------------------------------------------------

    private static void ensureTemp(int w, int h) {
        // A resized window means a new main target size; the old temp texture is freed and then
        // rebuilt to match.
        if (tempColor != null && (w != tempW || h != tempH)) releaseTemp();
        if (tempColor == null) {
            com.mojang.blaze3d.textures.GpuTexture tex = com.mojang.blaze3d.systems.RenderSystem.getDevice().createTexture(
                    () -> "szarosc_temp_color",
                    5,
                    com.mojang.blaze3d.textures.TextureFormat.RGBA8, w, h, 1, 1);
            // Nearest filtering works because temp and main are the same size, so the fullscreen
            // draw maps texel to pixel and needs no blending between texels.
            tex.setTextureFilter(com.mojang.blaze3d.textures.FilterMode.NEAREST, false);
            tempColor = tex;
            tempColorView = com.mojang.blaze3d.systems.RenderSystem.getDevice().createTextureView(tex);
            tempW = w;
            tempH = h;
        }
    }

    private static void ensureUbo() {
        if (strengthUbo == null) strengthUbo = com.mojang.blaze3d.systems.RenderSystem.getDevice()
                .createBuffer(() -> "szarosc_strength_ubo", 136, UBO_SIZE);
    }

    private static java.nio.ByteBuffer strengthData() {
        if (strengthData == null)
            strengthData = java.nio.ByteBuffer.allocateDirect(UBO_SIZE).order(java.nio.ByteOrder.nativeOrder());
        return strengthData;
    }

    private static void releaseTemp() {
        // Views are closed before their textures, and the size fields are reset so the next
        // ensureTemp call recreates both.
        if (tempColorView != null) { tempColorView.close(); tempColorView = null; }
        if (tempColor != null) { tempColor.close(); tempColor = null; }
        tempW = -1;
        tempH = -1;
    }

    /** Release GPU resources. */
    public static void release() {
        try {
            releaseTemp();
            // Errors are ignored so a release during shutdown cannot throw. A failed temp release
            // does skip closing the UBO, though.
            if (strengthUbo != null) { strengthUbo.close(); strengthUbo = null; }
        } catch (Throwable ignored) {}
    }

    // --- pipeline builders ----------------------------------------------------------------------

    private static com.mojang.blaze3d.pipeline.RenderPipeline getDesaturatePipeline() {
        // The pipeline is built once and cached; if building throws, it stays null and another
        // build is attempted on the next frame.
        if (desaturatePipeline == null) desaturatePipeline = buildPipeline("pipeline/szarosc_desaturate", "core/szarosc_desaturate");
        return desaturatePipeline;
    }

    /** Shared builder for the screen-wide fade pipelines: fullscreen-quad vertex shader + one
     * InSampler + the SzaroscInfo uniform buffer, no depth test/write, full colour write — only the fragment shader
     * differs per fade. */
    private static com.mojang.blaze3d.pipeline.RenderPipeline buildPipeline(String locationPath, String fragPath) {
        return com.mojang.blaze3d.pipeline.RenderPipeline.builder()
                .withLocation(net.minecraft.class_2960.method_60655(NS, locationPath))
                .withVertexShader(net.minecraft.class_2960.method_60655(NS, "core/szarosc_fullscreen"))
                .withFragmentShader(net.minecraft.class_2960.method_60655(NS, fragPath))
                .withSampler("InSampler")
                .withUniform("SzaroscInfo", net.minecraft.class_10789.field_60031)
                .withDepthTestFunction(com.mojang.blaze3d.platform.DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withColorWrite(true)
                .withVertexFormat(net.minecraft.class_290.field_1592, com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27382)
                .build();
    }
}
