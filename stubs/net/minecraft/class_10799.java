// Stand-in for Minecraft's class_10799 (the built-in render pipelines): only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    private class_10799() {}

    public static final RenderPipeline field_56883 = RenderPipeline.builder().build();
}
