#version 300 es
uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightLocation;
uniform vec3 uCamera;
uniform float ambient_red;
uniform float ambient_green;
uniform float ambient_blue;
uniform float diffuse_red;
uniform float diffuse_green;
uniform float diffuse_blue;
in vec3 aPosition;
in vec3 aNormal;
in vec2 aTexCoor;
out vec2 vTexCoor;
out vec3 vLight;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vec3 world = (uMMatrix * vec4(aPosition, 1.0)).xyz;
    vec3 normal = normalize((uMMatrix * vec4(aNormal, 0.0)).xyz);
    float diffuse = max(dot(normal, normalize(uLightLocation - world)), 0.0);
    vLight = vec3(ambient_red, ambient_green, ambient_blue) + vec3(diffuse_red, diffuse_green, diffuse_blue) * diffuse;
    vTexCoor = aTexCoor;
}
