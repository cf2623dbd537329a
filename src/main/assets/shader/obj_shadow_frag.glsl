#version 300 es
precision mediump float;
uniform sampler2D sTexture;
in vec2 vTexCoor;
out vec4 fragColor;
void main() {
    fragColor = vec4(0.0, 0.0, 0.0, 0.4 * texture(sTexture, vTexCoor).a);
}
