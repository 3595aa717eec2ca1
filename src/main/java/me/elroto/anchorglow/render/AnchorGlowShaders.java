/*
 * Registers six core shaders through Fabric's registration event and keeps each in a static field
 * once the event's callback delivers it. Until then every field is null, and the getters and
 * prepareAnchorShader return null. The uniform helpers skip a null shader or a missing uniform, so
 * callers can write values without checking whether the shader has loaded. setColorUniforms always
 * fills all 24 color slots.
 */
package me.elroto.anchorglow.render;

import java.io.IOException;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_284;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_5944;

public final class AnchorGlowShaders {
    /**
     * The one anchor shader shared by every layer from AnchorGlowRenderLayers, which is why
     * per-layer values are re-uploaded before use.
     */
    private static class_5944 anchorShader;
    private static class_5944 bloomBlurShader;
    private static class_5944 bloomCompositeShader;
    private static class_5944 bloomDirectMaskShader;
    private static class_5944 bloomVisibleMaskShader;
    private static class_5944 bloomMaskShader;

    private AnchorGlowShaders() {
    }

    /**
     * Must run before the event fires or the fields are never assigned. register declares
     * IOException, so this lambda compiles only because the callback's method allows that
     * exception.
     */
    public static void bootstrap() {
        CoreShaderRegistrationCallback.EVENT.register(context -> {
            // Uses the same vertex format, field_1580, as the anchor render layers, so the
            // shader's inputs match what those layers submit.
            register(context, "anchorglow_anchor_glow", class_290.field_1580, shader -> anchorShader = shader);
            // The five bloom shaders share the field_29336 format.
            register(context, "anchorglow_bloom_blur_old", class_290.field_29336, shader -> bloomBlurShader = shader);
            register(context, "anchorglow_bloom_composite_old", class_290.field_29336, shader -> bloomCompositeShader = shader);
            register(context, "anchorglow_bloom_direct_mask_old", class_290.field_29336, shader -> bloomDirectMaskShader = shader);
            register(context, "anchorglow_bloom_visible_mask_old", class_290.field_29336, shader -> bloomVisibleMaskShader = shader);
            register(context, "anchorglow_bloom_mask_old", class_290.field_29336, shader -> bloomMaskShader = shader);
        });
    }

    public static class_5944 prepareAnchorShader(int count, int[] rgb, int[] thresholds, int[] strengths, boolean visible) {
        class_5944 shader = anchorShader;
        // A shader that has not loaded yet is returned as null with no uniforms set.
        if (shader != null) {
            setColorUniforms(shader, count, rgb, thresholds, strengths);
            setInt(shader, "AnchorGlowVisible", visible ? 1 : 0);
        }
        return shader;
    }

    public static class_5944 bloomBlurShader() {
        return bloomBlurShader;
    }

    public static class_5944 bloomCompositeShader() {
        return bloomCompositeShader;
    }

    public static class_5944 bloomDirectMaskShader() {
        return bloomDirectMaskShader;
    }

    public static class_5944 bloomVisibleMaskShader() {
        return bloomVisibleMaskShader;
    }

    public static class_5944 bloomMaskShader() {
        return bloomMaskShader;
    }

    public static void setColorUniforms(class_5944 shader, int count, int[] rgb, int[] thresholds, int[] strengths) {
        if (shader == null) return;
        // The count is clamped to 0..24, so 30 becomes 24 and -1 becomes 0.
        setInt(shader, "AnchorGlowColorCount", Math.max(0, Math.min(24, count)));
        // Every slot is written, including those past count, so values left by a previously
        // prepared key are overwritten. The zero-filled arrays from LayerKey reset those slots to
        // color 0, threshold 1 and strength 0.
        for (int i = 0; i < 24; i++) {
            int color = rgb != null && i < rgb.length ? rgb[i] : 0;
            // Missing threshold data defaults to 100, the top of the clamp range, while missing
            // color and strength default to 0.
            int threshold = thresholds != null && i < thresholds.length ? thresholds[i] : 100;
            int strength = strengths != null && i < strengths.length ? strengths[i] : 0;
            // Channels are normalized to 0..1, so 0x33AA55 becomes (0.2, 0.667, 0.333). The
            // threshold stays in 1..100 and rides in the fourth component as a float.
            setVec4(shader, "AnchorGlowColor" + i,
                    ((color >> 16) & 0xFF) / 255f,
                    ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f,
                    Math.max(1, Math.min(100, threshold)));
            // Strength is only clamped to 0..300, not normalized.
            setFloat(shader, "AnchorGlowStrength" + i, Math.max(0, Math.min(300, strength)));
        }
    }

    public static void setFloat(class_5944 shader, String name, float value) {
        if (shader == null) return;
        // Uniforms are looked up by name on every call, and a name that lookup does not find is
        // skipped.
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) uniform.method_1251(value);
    }

    public static void setInt(class_5944 shader, String name, int value) {
        if (shader == null) return;
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) uniform.method_35649(value);
    }

    public static void setVec2(class_5944 shader, String name, float x, float y) {
        if (shader == null) return;
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) uniform.method_1255(x, y);
    }

    public static void setVec4(class_5944 shader, String name, float x, float y, float z, float w) {
        if (shader == null) return;
        class_284 uniform = shader.method_34582(name);
        if (uniform != null) uniform.method_35657(x, y, z, w);
    }

    /**
     * Every path is registered under the anchorglow namespace, so "anchorglow_anchor_glow" becomes
     * anchorglow:anchorglow_anchor_glow.
     */
    private static void register(CoreShaderRegistrationCallback.RegistrationContext context, String path,
                                 class_293 format, Consumer<class_5944> callback) throws IOException {
        context.register(class_2960.method_60655("anchorglow", path), format, callback);
    }
}
