// Stand-in for Blaze3D's shader stage, with the file extension each is loaded from.
package com.mojang.blaze3d.shaders;

public enum ShaderType {
    VERTEX("vsh"),
    FRAGMENT("fsh");

    private final String extension;

    ShaderType(String extension) {
        this.extension = extension;
    }

    public String extension() {
        return extension;
    }
}
