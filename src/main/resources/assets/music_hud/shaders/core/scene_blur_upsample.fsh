#version 150

uniform sampler2D Sampler0;

layout(std140) uniform MHBlur {
    vec4 MHBlurParams;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord);
}
