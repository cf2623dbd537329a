#version 310 es
layout (local_size_x = 1, local_size_y = 1) in;
layout (std430, binding = 4) buffer VertexData {
    vec4 vertices[];
};
layout (std430, binding = 5) buffer NormalData {
    vec4 normals[];
};

void main() {
    uint w = gl_NumWorkGroups.x;
    uint h = gl_NumWorkGroups.y;
    uint x = gl_GlobalInvocationID.x;
    uint y = gl_GlobalInvocationID.y;
    vec3 dx = vertices[y * w + min(x + 1u, w - 1u)].xyz - vertices[y * w + (x > 0u ? x - 1u : 0u)].xyz;
    vec3 dz = vertices[min(y + 1u, h - 1u) * w + x].xyz - vertices[(y > 0u ? y - 1u : 0u) * w + x].xyz;
    normals[y * w + x] = vec4(normalize(cross(dz, dx)), 1.0);
}
