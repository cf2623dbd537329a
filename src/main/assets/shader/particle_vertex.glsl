#version 300 es
uniform mat4 uMVPMatrix;
uniform float uPointSize;
uniform float uMaxLifeSpan;
in vec4 aPosition;
out float vLife;
void main() {
    gl_Position = uMVPMatrix * vec4(aPosition.xyz, 1.0);
    gl_PointSize = uPointSize / gl_Position.w;
    vLife = aPosition.w / uMaxLifeSpan;
}
