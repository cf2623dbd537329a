#version 300 es
uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightDirection;
in vec3 aPosition;
in vec3 aNormal;
in vec2 aTexCoor;
in vec3 aTangent;
out vec2 vTexCoor;
out vec3 vLightTangent;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vec3 n = normalize((uMMatrix * vec4(aNormal, 0.0)).xyz);
    vec3 t = normalize((uMMatrix * vec4(aTangent, 0.0)).xyz);
    vec3 b = cross(n, t);
    vec3 l = normalize(uLightDirection);
    vLightTangent = vec3(dot(l, t), dot(l, b), dot(l, n));
    vTexCoor = aTexCoor;
}
