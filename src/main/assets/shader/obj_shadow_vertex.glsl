#version 300 es
uniform mat4 uMMatrix;
uniform mat4 uVPMatrix;
uniform vec3 uLightDirection;
in vec3 aPosition;
in vec2 aTexCoor;
out vec2 vTexCoor;
void main() {
    vec4 p = uMMatrix * vec4(aPosition, 1.0);
    p.xyz = p.xyz - uLightDirection * ((p.y - 0.1) / uLightDirection.y);
    gl_Position = uVPMatrix * p;
    vTexCoor = aTexCoor;
}
