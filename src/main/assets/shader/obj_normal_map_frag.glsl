#version 300 es
precision mediump float;
uniform sampler2D sTexture;
uniform sampler2D sTextureNormal;
in vec2 vTexCoor;
in vec3 vLightTangent;
out vec4 fragColor;
void main() {
    vec3 normal = normalize(texture(sTextureNormal, vTexCoor).rgb * 2.0 - 1.0);
    float light = 0.6 + 0.4 * max(dot(normal, normalize(vLightTangent)), 0.0);
    vec4 color = texture(sTexture, vTexCoor);
    fragColor = vec4(color.rgb * light, color.a);
}
