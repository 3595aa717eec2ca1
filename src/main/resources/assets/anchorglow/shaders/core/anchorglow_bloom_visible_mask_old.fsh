#version 150

uniform sampler2D MaskSampler;
uniform sampler2D SceneSampler;
uniform float AnchorGlowSourceBoost;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 mask = texture(MaskSampler, texCoord);
    float peak = max(mask.r, max(mask.g, mask.b));
    if (mask.a <= 0.0 || peak <= 0.0) {
        fragColor = vec4(0.0);
        return;
    }
    vec3 scene = texture(SceneSampler, texCoord).rgb;
    // Full where the scene shows the mask color at full brightness, fading out with distance.
    float keep = 1.0 - smoothstep(0.2, 0.5, distance(scene, mask.rgb / peak));
    fragColor = mask * keep * AnchorGlowSourceBoost;
}
