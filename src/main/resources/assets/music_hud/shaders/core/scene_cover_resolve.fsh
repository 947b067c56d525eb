#version 150

uniform sampler2D Sampler0;

layout(std140) uniform MHCoverResolve {
    vec4 MHCoverResolveParams;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord);
}
