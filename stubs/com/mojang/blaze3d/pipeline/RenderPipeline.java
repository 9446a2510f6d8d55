// Stand-in for Minecraft's Blaze3D renderer's RenderPipeline: only the members this mod uses, written from how it calls them.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_10789;
import net.minecraft.class_2960;

public class RenderPipeline {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder withLocation(class_2960 location) {
            return this;
        }

        public Builder withVertexShader(class_2960 shader) {
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            return this;
        }

        public Builder withSampler(String name) {
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            return this;
        }

        public Builder withColorWrite(boolean colorWrite) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            return this;
        }

        /**
         * Drops every setting given; the real builder makes the pipeline from them.
         */
        public RenderPipeline build() {
            return new RenderPipeline();
        }
    }
}
