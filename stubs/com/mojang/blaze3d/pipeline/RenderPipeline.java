// Stand-in for Blaze3D's render pipeline description: what a pipeline names, nothing compiled.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class RenderPipeline {
    private final Builder builder;

    private RenderPipeline(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ResourceLocation getVertexShader() {
        return builder.vertexShader;
    }

    public ResourceLocation getFragmentShader() {
        return builder.fragmentShader;
    }

    public List<String> getSamplers() {
        return List.copyOf(builder.samplers);
    }

    /** The uniform block names, in declaration order. */
    public List<String> getUniforms() {
        return List.copyOf(builder.uniforms);
    }

    @Override
    public String toString() {
        return String.valueOf(builder.location);
    }

    public static final class Builder {
        private ResourceLocation location;
        private ResourceLocation vertexShader;
        private ResourceLocation fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private final List<String> uniforms = new ArrayList<>();

        public Builder withLocation(ResourceLocation location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(ResourceLocation shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(ResourceLocation shader) {
            this.fragmentShader = shader;
            return this;
        }

        /**
         * The vertex format, depth, cull and blend settings are ignored here, where the real
         * builder stores them in the pipeline.
         */
        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            return this;
        }

        public Builder withDepthWrite(boolean write) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withoutBlend() {
            return this;
        }

        public Builder withBlend(BlendFunction function) {
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public Builder withUniform(String name, UniformType type) {
            uniforms.add(name);
            return this;
        }

        /**
         * Nothing is checked; the real builder throws when a required part such as the location or
         * a shader is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
