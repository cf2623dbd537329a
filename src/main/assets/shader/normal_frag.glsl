#version 300 es
precision mediump float;
uniform sampler2D sTexture;
in vec2 vTexCoor;
in vec3 vLight;
out vec4 fragColor;
void main() {
    vec4 color = texture(sTexture, vTexCoor);
    fragColor = vec4(color.rgb * vLight, color.a);
}
