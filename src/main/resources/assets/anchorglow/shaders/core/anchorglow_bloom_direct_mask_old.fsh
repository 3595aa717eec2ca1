#version 150

uniform sampler2D MaskSampler;
uniform float AnchorGlowSourceBoost;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(MaskSampler, texCoord) * AnchorGlowSourceBoost;
}
