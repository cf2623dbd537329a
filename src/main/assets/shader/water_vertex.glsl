#version 300 es
uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform mat4 uMVPMatrixMirror;
uniform vec3 uLightLocation;
uniform vec3 uCamera;
uniform float utexCoorOffset;
in vec4 aPosition;
in vec4 aNormal;
in vec2 aTexCoor;
out vec2 vTexCoor;
out vec4 vMirrorPosition;
out float vLight;
void main() {
    vec4 position = vec4(aPosition.xyz, 1.0);
    gl_Position = uMVPMatrix * position;
    vMirrorPosition = uMVPMatrixMirror * uMMatrix * position;
    vec3 world = (uMMatrix * position).xyz;
    vec3 normal = normalize((uMMatrix * vec4(aNormal.xyz, 0.0)).xyz);
    vec3 toLight = normalize(uLightLocation - world);
    vec3 halfVector = normalize(toLight + normalize(uCamera - world));
    vLight = 0.7 + 0.3 * max(dot(normal, toLight), 0.0) + 0.3 * pow(max(dot(normal, halfVector), 0.0), 50.0);
    vTexCoor = aTexCoor + vec2(utexCoorOffset, 0.0);
}
