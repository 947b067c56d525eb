#version 150

out vec2 texCoord;

void main() {
    // One triangle over the whole target, placed from the vertex index alone.
    vec2 uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    texCoord = uv;
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
}
