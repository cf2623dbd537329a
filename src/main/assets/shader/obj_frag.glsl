#version 300 es
precision mediump float;
uniform sampler2D sTexture;
uniform float uBright;
in vec2 vTexCoor;
in float vLight;
out vec4 fragColor;
void main() {
    vec4 color = texture(sTexture, vTexCoor);
    fragColor = vec4(color.rgb * vLight * uBright, color.a);
}
