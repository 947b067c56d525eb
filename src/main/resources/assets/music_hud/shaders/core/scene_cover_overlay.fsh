#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

layout(std140) uniform MHOverlay {
    vec4 MHOverlayParams;
};

layout(std140) uniform MHBackgroundAdjust {
    vec4 MHBackgroundAdjustParams;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord);
}
