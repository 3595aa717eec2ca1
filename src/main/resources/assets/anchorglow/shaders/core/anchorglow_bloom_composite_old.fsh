#version 150

uniform sampler2D BloomSampler;
uniform float BloomIntensity;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(BloomSampler, texCoord) * BloomIntensity;
}
