#version 310 es
layout (local_size_x = 1, local_size_y = 1) in;
layout (std430, binding = 4) buffer VertexData {
    vec4 vertices[];
};
layout (std430, binding = 5) buffer NormalData {
    vec4 normals[];
};
uniform vec2 bx1;
uniform float bc1;
uniform float zf1;
uniform float qsj1;
uniform vec2 bx2;
uniform float bc2;
uniform float zf2;
uniform float qsj2;
uniform vec2 bx3;
uniform float bc3;
uniform float zf3;
uniform float qsj3;

float wave(vec2 p, vec2 bx, float bc, float zf, float qsj) {
    return zf * bc * sin(distance(p, bx) * 6.2831853 / bc + qsj);
}

void main() {
    uint index = gl_GlobalInvocationID.y * gl_NumWorkGroups.x + gl_GlobalInvocationID.x;
    vec4 v = vertices[index];
    v.y = wave(v.xz, bx1, bc1, zf1, qsj1) + wave(v.xz, bx2, bc2, zf2, qsj2) + wave(v.xz, bx3, bc3, zf3, qsj3);
    vertices[index] = v;
}
