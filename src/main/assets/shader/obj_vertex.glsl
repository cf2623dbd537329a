#version 300 es
uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightDirection;
in vec3 aPosition;
in vec3 aNormal;
in vec2 aTexCoor;
out vec2 vTexCoor;
out float vLight;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vec3 normal = normalize((uMMatrix * vec4(aNormal, 0.0)).xyz);
    vLight = 0.6 + 0.4 * max(dot(normal, normalize(uLightDirection)), 0.0);
    vTexCoor = aTexCoor;
}
