#version 300 es
precision mediump float;
uniform sampler2D sTexture;
uniform vec4 uStartColor;
uniform vec4 uEndColor;
in float vLife;
out vec4 fragColor;
void main() {
    vec4 color = mix(uStartColor, uEndColor, clamp(vLife, 0.0, 1.0));
    fragColor = texture(sTexture, gl_PointCoord) * color;
}
