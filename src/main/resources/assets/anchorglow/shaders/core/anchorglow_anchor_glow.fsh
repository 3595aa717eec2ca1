#version 150

uniform sampler2D Sampler0;
uniform int AnchorGlowVisible;
uniform int AnchorGlowColorCount;
uniform vec4 AnchorGlowColor0, AnchorGlowColor1, AnchorGlowColor2, AnchorGlowColor3;
uniform vec4 AnchorGlowColor4, AnchorGlowColor5, AnchorGlowColor6, AnchorGlowColor7;
uniform vec4 AnchorGlowColor8, AnchorGlowColor9, AnchorGlowColor10, AnchorGlowColor11;
uniform vec4 AnchorGlowColor12, AnchorGlowColor13, AnchorGlowColor14, AnchorGlowColor15;
uniform vec4 AnchorGlowColor16, AnchorGlowColor17, AnchorGlowColor18, AnchorGlowColor19;
uniform vec4 AnchorGlowColor20, AnchorGlowColor21, AnchorGlowColor22, AnchorGlowColor23;
uniform float AnchorGlowStrength0, AnchorGlowStrength1, AnchorGlowStrength2, AnchorGlowStrength3;
uniform float AnchorGlowStrength4, AnchorGlowStrength5, AnchorGlowStrength6, AnchorGlowStrength7;
uniform float AnchorGlowStrength8, AnchorGlowStrength9, AnchorGlowStrength10, AnchorGlowStrength11;
uniform float AnchorGlowStrength12, AnchorGlowStrength13, AnchorGlowStrength14, AnchorGlowStrength15;
uniform float AnchorGlowStrength16, AnchorGlowStrength17, AnchorGlowStrength18, AnchorGlowStrength19;
uniform float AnchorGlowStrength20, AnchorGlowStrength21, AnchorGlowStrength22, AnchorGlowStrength23;

// Closest matching rule as (rule rgb, strength / 100); w < 0 means no match.
vec4 matchRule(vec3 rgb) {
    vec4 colors[24] = vec4[](
        AnchorGlowColor0, AnchorGlowColor1, AnchorGlowColor2, AnchorGlowColor3,
        AnchorGlowColor4, AnchorGlowColor5, AnchorGlowColor6, AnchorGlowColor7,
        AnchorGlowColor8, AnchorGlowColor9, AnchorGlowColor10, AnchorGlowColor11,
        AnchorGlowColor12, AnchorGlowColor13, AnchorGlowColor14, AnchorGlowColor15,
        AnchorGlowColor16, AnchorGlowColor17, AnchorGlowColor18, AnchorGlowColor19,
        AnchorGlowColor20, AnchorGlowColor21, AnchorGlowColor22, AnchorGlowColor23);
    float strengths[24] = float[](
        AnchorGlowStrength0, AnchorGlowStrength1, AnchorGlowStrength2, AnchorGlowStrength3,
        AnchorGlowStrength4, AnchorGlowStrength5, AnchorGlowStrength6, AnchorGlowStrength7,
        AnchorGlowStrength8, AnchorGlowStrength9, AnchorGlowStrength10, AnchorGlowStrength11,
        AnchorGlowStrength12, AnchorGlowStrength13, AnchorGlowStrength14, AnchorGlowStrength15,
        AnchorGlowStrength16, AnchorGlowStrength17, AnchorGlowStrength18, AnchorGlowStrength19,
        AnchorGlowStrength20, AnchorGlowStrength21, AnchorGlowStrength22, AnchorGlowStrength23);
    vec4 result = vec4(0.0, 0.0, 0.0, -1.0);
    float best = 1.0e9;
    for (int i = 0; i < 24; i++) {
        if (i >= AnchorGlowColorCount) break;
        float d = distance(rgb, colors[i].rgb);
        // Threshold 100 covers the whole RGB cube (diagonal sqrt(3)).
        if (d <= colors[i].w / 100.0 * sqrt(3.0) && d < best) {
            best = d;
            result = vec4(colors[i].rgb, strengths[i] / 100.0);
        }
    }
    return result;
}

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 texel = texture(Sampler0, texCoord0) * vertexColor;
    if (texel.a < 0.1) {
        discard;
    }
    vec4 rule = matchRule(texel.rgb);
    if (rule.w < 0.0) {
        discard;
    }
    if (AnchorGlowVisible == 1) {
        fragColor = vec4(rule.rgb, min(1.0, rule.w) * texel.a);
    } else {
        fragColor = vec4(rule.rgb * rule.w, 1.0);
    }
}
