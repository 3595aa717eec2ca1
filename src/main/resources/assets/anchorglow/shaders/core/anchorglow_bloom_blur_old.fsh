#version 150

uniform sampler2D InSampler;
uniform vec2 BloomDirection;
uniform vec2 BloomTexelSize;
uniform float BloomRadius;
uniform float BloomSoftness;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float sigma = max(0.5, BloomRadius * BloomSoftness / 300.0);
    vec2 stepUv = BloomDirection * BloomTexelSize;
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -64; i <= 64; i++) {
        float x = float(i);
        if (abs(x) > BloomRadius) continue;
        float w = exp(-(x * x) / (2.0 * sigma * sigma));
        sum += texture(InSampler, texCoord + stepUv * x) * w;
        total += w;
    }
    fragColor = sum / total;
}
