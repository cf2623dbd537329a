#version 300 es
precision mediump float;
uniform sampler2D sTextureDY;
uniform sampler2D sTextureWater;
uniform sampler2D sTextureNormal;
in vec2 vTexCoor;
in vec4 vMirrorPosition;
in float vLight;
out vec4 fragColor;
void main() {
    vec2 ripple = (texture(sTextureNormal, vTexCoor).rg - 0.5) * 0.02;
    vec2 st = vMirrorPosition.xy / vMirrorPosition.w * 0.5 + 0.5 + ripple;
    vec4 reflection = texture(sTextureDY, st);
    vec4 water = texture(sTextureWater, vTexCoor);
    fragColor = vec4(mix(water.rgb, reflection.rgb, 0.4) * vLight, 0.85);
}
