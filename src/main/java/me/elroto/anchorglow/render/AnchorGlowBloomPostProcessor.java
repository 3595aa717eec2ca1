/*
 * Adds a bloom glow around geometry drawn into a private target that matches the main
 * framebuffer's size. A render target state sends drawing into targetFramebuffer. Once per frame,
 * renderCurrentTarget or renderCompiledCurrentTarget masks that target into a downscaled buffer,
 * blurs it back and forth between two ping-pong buffers, and adds the result onto the client's
 * main framebuffer. bootstrap hooks beginFrame and endFrame onto world render start and end, which
 * reset the per-frame dirty, cleared and scissor flags; both render calls do nothing unless
 * beginTarget marked the target dirty in between. All buffers and size bookkeeping are static and
 * are rebuilt when the main or bloom size changes, and when the vulkanmod mod is loaded, window
 * changes start cooldowns that drop the buffers and pause bloom and scissoring.
 */
package me.elroto.anchorglow.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.config.AnchorGlowConfig;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.config.AnchorGlowPreset;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

public final class AnchorGlowBloomPostProcessor {
    /**
     * Pairs beginTarget and endTarget as the two callbacks of a named render target state:
     * beginTarget readies targetFramebuffer and marks it dirty, and endTarget returns to the main
     * framebuffer.
     */
    public static final class_4668.class_4678 ANCHOR_BLOOM_TARGET =
            new class_4668.class_4678(
                    "anchorglow_anchor_bloom",
                    AnchorGlowBloomPostProcessor::beginTarget,
                    AnchorGlowBloomPostProcessor::endTarget);

    /**
     * Read once at class load; every cooldown and the small-source scissor limit below apply only
     * when this is true.
     */
    private static final boolean VULKAN_LOADED =
            net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("vulkanmod");

    /**
     * targetFramebuffer is sized to the main framebuffer; the other three use that size divided by
     * bloomResolutionDivisor and get linear filtering in ensureFramebuffers.
     */
    private static class_6367 targetFramebuffer;
    private static class_6367 inputFramebuffer;
    private static class_6367 bloomFramebufferA;
    private static class_6367 bloomFramebufferB;
    /**
     * A value of -1 means no buffers have been built for any size, so the next ensureFramebuffers
     * call always sees a mismatch.
     */
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    private static int lastBloomWidth = -1;
    private static int lastBloomHeight = -1;
    private static int frameIndex;
    /**
     * targetDirty is set by beginTarget and is required by both render methods; targetCleared
     * makes the target clear only on the first beginTarget of a frame, so several draws in one
     * frame accumulate.
     */
    private static boolean targetDirty;
    private static boolean targetCleared;
    /**
     * While this is positive, isBloomRuntimeReady is false and beginFrame returns early; it drops
     * by one per beginFrame.
     */
    private static int vulkanResizeCooldownFrames;
    private static int lastWindowFramebufferWidth = -1;
    private static int lastWindowFramebufferHeight = -1;
    private static boolean lastWindowFullscreen;
    private static boolean lastWindowMinimized;
    /**
     * Only activeScissor is ever applied; activeScissors serves to count and measure candidate
     * regions.
     */
    private static ScissorRect activeScissor;
    private static final java.util.ArrayList<ScissorRect> activeScissors = new java.util.ArrayList<>();
    private static boolean scissorEnabledThisFrame;
    /**
     * While this is positive, validatedScissor and setFrameScissorRegions reject every rectangle.
     */
    private static int vulkanScissorCooldownFrames;
    /**
     * Set only by prepareShutdown and never reset here; the frame and render entry points then
     * return at once.
     */
    private static boolean shuttingDown;

    private AnchorGlowBloomPostProcessor() {}

    /**
     * Each world render begins and ends one bloom frame.
     */
    public static void bootstrap() {
        // endFrame at the end of each world render clears a target left dirty even when no render
        // call ran that frame.
        WorldRenderEvents.START.register(context -> beginFrame());
        WorldRenderEvents.END.register(context -> endFrame());
    }

    /**
     * Goes up by one on each beginFrame that is not skipped by shutdown; int overflow wraps.
     */
    public static int currentFrameIndex() {
        return frameIndex;
    }

    /**
     * Replaces any earlier scissor with one rectangle in source coordinates. If validatedScissor
     * rejects it, for example because it covers 90% or more of the source, scissoring is off for
     * the frame and every pass runs over the whole buffer.
     */
    public static void setFrameScissor(int x, int y, int width, int height, int sourceWidth, int sourceHeight) {
        activeScissors.clear();
        ScissorRect scissor = validatedScissor(x, y, width, height, sourceWidth, sourceHeight);
        if (scissor == null) {
            activeScissor = null;
            scissorEnabledThisFrame = false;
        } else {
            activeScissor = scissor;
            activeScissors.add(scissor);
            scissorEnabledThisFrame = true;
        }
    }

    /**
     * Scissoring is enabled only when exactly one valid region survives. For a 1920x1080 source
     * (2,073,600 pixels), more than 12 regions, or a combined area of at least 1,762,560 pixels
     * (17/20), turns scissoring off.
     */
    public static void setFrameScissorRegions(java.util.List<int[]> regions, int sourceWidth, int sourceHeight) {
        activeScissor = null;
        activeScissors.clear();
        // Repeats validatedScissor's vulkanmod gate so the whole call leaves early instead of
        // rejecting each region.
        if (VULKAN_LOADED && (vulkanScissorCooldownFrames > 0 || sourceWidth < 960 || sourceHeight < 540)) {
            scissorEnabledThisFrame = false;
            return;
        }
        if (regions == null || regions.isEmpty() || sourceWidth <= 0 || sourceHeight <= 0) {
            scissorEnabledThisFrame = false;
            return;
        }
        long sourcePixels = (long) sourceWidth * sourceHeight;
        long scissoredPixels = 0L;
        for (int[] region : regions) {
            // Malformed entries are skipped without affecting the count or area.
            if (region == null || region.length < 4) {
                continue;
            }
            ScissorRect scissor = validatedScissor(region[0], region[1], region[2], region[3], sourceWidth, sourceHeight);
            if (scissor == null) {
                continue;
            }
            activeScissors.add(scissor);
            scissoredPixels += (long) scissor.width * scissor.height;
            // Both limits are checked after each addition, so the call stops as soon as either is
            // crossed.
            if (activeScissors.size() > 12 || scissoredPixels >= sourcePixels * 17L / 20L) {
                activeScissors.clear();
                scissorEnabledThisFrame = false;
                return;
            }
        }
        // Two or more valid regions also disable scissoring, because only a single rectangle is
        // ever applied.
        if (activeScissors.size() != 1) {
            activeScissors.clear();
            scissorEnabledThisFrame = false;
            activeScissor = null;
            return;
        }
        scissorEnabledThisFrame = true;
        activeScissor = activeScissors.get(0);
    }

    public static void clearFrameScissor() {
        activeScissor = null;
        activeScissors.clear();
        scissorEnabledThisFrame = false;
    }

    /**
     * Counter and flag resets happen even during a cooldown. updateVulkanResizeState may start a
     * new cooldown, which closes the buffers, before the countdowns below run.
     */
    public static void beginFrame() {
        if (shuttingDown) {
            return;
        }
        frameIndex++;
        targetDirty = false;
        targetCleared = false;
        clearFrameScissor();
        class_310 client = class_310.method_1551();
        updateVulkanResizeState(client);
        // The scissor countdown runs before the resize check, so it keeps counting down while a
        // resize cooldown is active.
        if (VULKAN_LOADED && vulkanScissorCooldownFrames > 0) {
            vulkanScissorCooldownFrames--;
        }
        // Returns before the inactive check. The buffers were released when the cooldown began,
        // and they cannot be rebuilt meanwhile because beginTarget and both render methods check
        // isBloomRuntimeReady.
        if (VULKAN_LOADED && vulkanResizeCooldownFrames > 0) {
            vulkanResizeCooldownFrames--;
            return;
        }
        // Frees any existing buffers when the client or its field_1687 is null, or when effects
        // are turned off.
        if (client == null || client.field_1687 == null || !AnchorGlowRuntime.shouldRenderEffects()) {
            closeInactive();
        }
    }

    /**
     * Uses the active preset's colour rules with thickness 100, which makes composite use
     * bloomIntensity unscaled, then clears the target so the next frame starts empty.
     */
    public static void render() {
        if (shuttingDown) {
            return;
        }
        AnchorGlowPreset preset = AnchorGlowRuntime.activePreset();
        if (preset == null || preset.colors == null) {
            clearCurrentTarget();
            return;
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        renderCurrentTarget(preset.colors, activeBloomSpread(config, preset), 100);
        clearCurrentTarget();
    }

    /**
     * Order matters: size check, buffer setup, mask key, clearing the work buffers, copying the
     * scene and mask, blurring, and compositing onto main.
     */
    public static void renderCurrentTarget(java.util.List<AnchorGlowColorRule> rules, int spread, int thickness) {
        if (shuttingDown) {
            return;
        }
        if (!targetDirty || !AnchorGlowRuntime.shouldRenderBloom() || !isBloomRuntimeReady()) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            return;
        }
        class_276 main = client.method_1522();
        if (main == null) {
            return;
        }
        int width = main.field_1482;
        int height = main.field_1481;
        if (width <= 0 || height <= 0) {
            return;
        }
        // With vulkanmod, a main size that differs from the built buffers starts a cooldown
        // instead of resizing this frame.
        if (isVulkanFramebufferResize(width, height)) {
            beginVulkanResizeCooldown();
            return;
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        // The divisor is clamped to 2..8; for example, 1920x1080 with divisor 4 gives 480x270
        // bloom buffers, and Math.max keeps each side at least 1.
        int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
        int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));
        ensureFramebuffers(width, height, bloomWidth, bloomHeight);
        if (!hasPostFramebuffers()) {
            return;
        }
        // With no enabled bloom rule that has a positive threshold, strength and thickness,
        // nothing is drawn and the target stays dirty until cleared.
        GroupMaskKey key = GroupMaskKey.from(rules);
        if (key.count <= 0) {
            return;
        }
        // Clearing A and B first keeps the previous frame's blur from leaking into this one;
        // prepareMainInput then provides the downscaled scene for SceneSampler.
        clearBloomWorkArea();
        if (!prepareMainInput(main) || !copyMaskedTargetToBloom(key)) {
            return;
        }
        blurPasses(config, spread);
        composite(main, config.bloomIntensity, thickness);
    }

    /**
     * Same pipeline as renderCurrentTarget, but without a colour key: the direct or visible mask
     * shader reads the target as it is, scaled by sourceBoost.
     */
    public static void renderCompiledCurrentTarget(int spread, int thickness, int sourceBoost) {
        if (shuttingDown) {
            return;
        }
        if (!targetDirty || !AnchorGlowRuntime.shouldRenderBloom() || !isBloomRuntimeReady()) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            return;
        }
        class_276 main = client.method_1522();
        if (main == null) {
            return;
        }
        int width = main.field_1482;
        int height = main.field_1481;
        if (width <= 0 || height <= 0) {
            return;
        }
        if (isVulkanFramebufferResize(width, height)) {
            beginVulkanResizeCooldown();
            return;
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
        int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));
        ensureFramebuffers(width, height, bloomWidth, bloomHeight);
        if (!hasPostFramebuffers()) {
            return;
        }
        clearBloomWorkArea();
        // A copy of the scene is needed only for the visible-match shader, which is chosen only
        // with vulkanmod and renderOnlyVisibleAnchors.
        boolean visibleMatch = VULKAN_LOADED && config.renderOnlyVisibleAnchors;
        if (visibleMatch && !prepareMainInput(main)) {
            return;
        }
        if (!copyCompiledTargetToBloom(visibleMatch, sourceBoost)) {
            return;
        }
        blurPasses(config, spread);
        composite(main, config.bloomIntensity, thickness);
    }

    /**
     * Clears the target only when it is dirty, but always switches back to the main framebuffer,
     * because clearFramebuffer leaves the cleared buffer current.
     */
    public static void clearCurrentTarget() {
        if (targetFramebuffer != null && targetDirty) {
            clearFramebuffer(targetFramebuffer);
            targetDirty = false;
        }
        class_310 client = class_310.method_1551();
        if (client != null && client.method_1522() != null) {
            client.method_1522().method_1235(false);
        }
    }

    public static void endFrame() {
        clearCurrentTarget();
        clearFrameScissor();
    }

    /**
     * Resetting the last sizes to -1 makes the next ensureFramebuffers rebuild everything.
     * Cooldowns and shuttingDown are left untouched.
     */
    public static void close() {
        deleteFramebuffers();
        lastWidth = -1;
        lastHeight = -1;
        lastBloomWidth = -1;
        lastBloomHeight = -1;
        targetDirty = false;
        targetCleared = false;
    }

    /**
     * Sets the flag before releasing the buffers, so no entry point builds them again afterwards.
     */
    public static void prepareShutdown() {
        shuttingDown = true;
        close();
    }

    /**
     * Math.max keeps a longer pending cooldown: bloom pauses for at least 40 frames and scissoring
     * for at least 20, and the buffers are released at once.
     */
    public static void beginVulkanResizeCooldown() {
        if (!VULKAN_LOADED) {
            return;
        }
        vulkanResizeCooldownFrames = Math.max(vulkanResizeCooldownFrames, 40);
        vulkanScissorCooldownFrames = Math.max(vulkanScissorCooldownFrames, 20);
        close();
    }

    /**
     * Builds the buffers for the current main size, clears the target once per frame, marks it
     * dirty, and calls method_1235 on it so the drawing that follows lands there.
     */
    private static void beginTarget() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        class_276 main = client.method_1522();
        // When not ready, it returns without marking the target dirty, so both render methods skip
        // this frame.
        if (main == null || main.field_1482 <= 0 || main.field_1481 <= 0 || !isBloomRuntimeReady()) {
            return;
        }
        int width = main.field_1482;
        int height = main.field_1481;
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        int bloomWidth = Math.max(1, width / bloomResolutionDivisor(config));
        int bloomHeight = Math.max(1, height / bloomResolutionDivisor(config));
        ensureFramebuffers(width, height, bloomWidth, bloomHeight);
        // ensureFramebuffers may have called close, which resets targetCleared, so a resize
        // mid-frame leads to a fresh clear below.
        if (targetFramebuffer == null) {
            return;
        }
        if (!targetCleared) {
            clearTargetColor(targetFramebuffer, main);
            targetCleared = true;
        }
        targetDirty = true;
        targetFramebuffer.method_1235(false);
    }

    private static void endTarget() {
        class_310 client = class_310.method_1551();
        if (client != null && client.method_1522() != null) {
            client.method_1522().method_1235(false);
        }
    }

    /**
     * Copies the main framebuffer into the downscaled inputFramebuffer with blending off and the
     * frame scissor on, then turns scissoring off so later state is not clipped.
     */
    private static boolean prepareMainInput(class_276 main) {
        if (inputFramebuffer == null || main == null) {
            return false;
        }
        inputFramebuffer.method_1235(true);
        applyScissors(inputFramebuffer);
        RenderSystem.disableBlend();
        main.method_22594(inputFramebuffer.field_1482, inputFramebuffer.field_1481, true);
        RenderSystem.disableScissor();
        return true;
    }

    /**
     * With the mask shader, up to 24 colours with thresholds and strengths are sent as uniforms,
     * sampling the target as MaskSampler and the scene as SceneSampler. Without the shader, it
     * falls back to a plain copy of the target into A with no colour filtering. It returns true
     * whenever the buffers exist.
     */
    private static boolean copyMaskedTargetToBloom(GroupMaskKey key) {
        if (targetFramebuffer == null || inputFramebuffer == null || bloomFramebufferA == null) {
            return false;
        }
        class_5944 shader = AnchorGlowShaders.bloomMaskShader();
        bloomFramebufferA.method_1235(true);
        applyScissors(bloomFramebufferA);
        RenderSystem.disableBlend();
        if (shader == null) {
            targetFramebuffer.method_22594(bloomFramebufferA.field_1482, bloomFramebufferA.field_1481, true);
        } else {
            AnchorGlowShaders.setColorUniforms(shader, key.count, key.rgb, key.thresholds, key.strengths);
            drawFullscreen(targetFramebuffer, inputFramebuffer, shader, "MaskSampler", "SceneSampler",
                    bloomFramebufferA.field_1482, bloomFramebufferA.field_1481);
        }
        RenderSystem.disableScissor();
        return true;
    }

    /**
     * If visibleMatch is set but inputFramebuffer is null, it falls back to the single-sampler
     * draw with the visible shader.
     */
    private static boolean copyCompiledTargetToBloom(boolean visibleMatch, int sourceBoost) {
        if (targetFramebuffer == null || bloomFramebufferA == null) {
            return false;
        }
        class_5944 shader = visibleMatch
                ? AnchorGlowShaders.bloomVisibleMaskShader()
                : AnchorGlowShaders.bloomDirectMaskShader();
        bloomFramebufferA.method_1235(true);
        applyScissors(bloomFramebufferA);
        RenderSystem.disableBlend();
        if (shader == null) {
            targetFramebuffer.method_22594(bloomFramebufferA.field_1482, bloomFramebufferA.field_1481, true);
        } else {
            // sourceBoost is clamped to 50..400 and divided by 100; for example, 250 gives 2.5 and
            // 20 gives 0.5.
            AnchorGlowShaders.setFloat(shader, "AnchorGlowSourceBoost", Math.max(50, Math.min(400, sourceBoost)) / 100.0f);
            if (visibleMatch && inputFramebuffer != null) {
                drawFullscreen(targetFramebuffer, inputFramebuffer, shader, "MaskSampler", "SceneSampler",
                        bloomFramebufferA.field_1482, bloomFramebufferA.field_1481);
            } else {
                drawFullscreen(targetFramebuffer, shader, "MaskSampler",
                        bloomFramebufferA.field_1482, bloomFramebufferA.field_1481);
            }
        }
        RenderSystem.disableScissor();
        return true;
    }

    /**
     * Each pass blurs horizontally from A to B, then vertically from B back to A, so the result
     * always ends in A, where composite reads it. Quality is clamped to 1..4, giving at most 8
     * draws.
     */
    private static void blurPasses(AnchorGlowConfig config, int spread) {
        int passes = Math.max(1, Math.min(4, config.bloomQuality));
        int clampedSpread = Math.max(1, Math.min(100, spread));
        for (int i = 0; i < passes; i++) {
            blur(bloomFramebufferA, bloomFramebufferB, true, clampedSpread);
            blur(bloomFramebufferB, bloomFramebufferA, false, clampedSpread);
        }
    }

    /**
     * Without the blur shader, the input is copied unblurred, so passes only move pixels between
     * buffers.
     */
    private static void blur(class_276 input, class_276 output, boolean horizontal, int spread) {
        if (input == null || output == null) {
            return;
        }
        class_5944 shader = AnchorGlowShaders.bloomBlurShader();
        output.method_1235(true);
        applyScissors(output);
        RenderSystem.disableBlend();
        if (shader == null) {
            input.method_22594(output.field_1482, output.field_1481, true);
        } else {
            int clampedSpread = Math.max(1, Math.min(100, spread));
            // Spread 1 gives radius 2.62 and softness 83; spread 100 gives radius 64 and softness
            // 380.
            float radius = 2.0f + clampedSpread * 0.62f;
            float softness = 80.0f + clampedSpread * 3.0f;
            AnchorGlowShaders.setVec2(shader, "BloomDirection", horizontal ? 1.0f : 0.0f, horizontal ? 0.0f : 1.0f);
            // The texel size comes from the input buffer; Math.max guards against division by
            // zero.
            AnchorGlowShaders.setVec2(shader, "BloomTexelSize", 1.0f / Math.max(1, input.field_1482),
                    1.0f / Math.max(1, input.field_1481));
            AnchorGlowShaders.setFloat(shader, "BloomRadius", radius);
            AnchorGlowShaders.setFloat(shader, "BloomSoftness", softness);
            drawFullscreen(input, shader, "InSampler", output.field_1482, output.field_1481);
        }
        RenderSystem.disableScissor();
    }

    /**
     * Intensity is scaled by thickness as a percentage. For example, intensity 150 with thickness
     * 200 gives 300, sent to the shader as 3.0 and capped at 900. Integer division truncates, so
     * intensity 1 with thickness 50 gives 0 and nothing is drawn.
     */
    private static void composite(class_276 main, int intensity, int thickness) {
        if (main == null || bloomFramebufferA == null) {
            return;
        }
        int clampedThickness = Math.max(0, Math.min(300, thickness));
        int clampedIntensity = Math.max(0, Math.min(900, intensity * clampedThickness / 100));
        if (clampedIntensity <= 0) {
            return;
        }
        class_5944 shader = AnchorGlowShaders.bloomCompositeShader();
        main.method_1235(true);
        applyScissors(main);
        // Depth test and depth writes are off so the glow lies over the scene; blending is ONE,
        // ONE, so colour is added. All of this is restored at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE);
        if (shader == null) {
            // The fallback repeats the additive copy to approximate intensity: 300 rounds to 3
            // copies, and the count is clamped to 1..4.
            int draws = Math.max(1, Math.min(4, Math.round(clampedIntensity / 100.0f)));
            for (int i = 0; i < draws; i++) {
                bloomFramebufferA.method_22594(main.field_1480, main.field_1477, false);
            }
        } else {
            AnchorGlowShaders.setFloat(shader, "BloomIntensity", clampedIntensity / 100.0f);
            drawFullscreen(bloomFramebufferA, shader, "BloomSampler", main.field_1480, main.field_1477);
        }
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableScissor();
    }

    /**
     * Must run on the render thread. It sets the viewport to the destination size, binds one
     * sampler, applies the shader, and emits a quad with corners at 0 and 1 in x and y before
     * removing the shader again.
     */
    private static void drawFullscreen(class_276 source, class_5944 shader, String inputSampler, int width, int height) {
        RenderSystem.assertOnRenderThread();
        RenderSystem.viewport(0, 0, width, height);
        shader.method_34583(inputSampler, source.method_30277());
        shader.method_34586();
        class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_29336);
        builder.method_22912(0.0f, 0.0f, 0.0f);
        builder.method_22912(1.0f, 0.0f, 0.0f);
        builder.method_22912(1.0f, 1.0f, 0.0f);
        builder.method_22912(0.0f, 1.0f, 0.0f);
        class_286.method_43437(builder.method_60800());
        shader.method_34585();
    }

    /**
     * Identical to the single-source version, except that a second texture is bound under
     * samplerB.
     */
    private static void drawFullscreen(class_276 sourceA, class_276 sourceB, class_5944 shader, String samplerA, String samplerB, int width, int height) {
        RenderSystem.assertOnRenderThread();
        RenderSystem.viewport(0, 0, width, height);
        shader.method_34583(samplerA, sourceA.method_30277());
        shader.method_34583(samplerB, sourceB.method_30277());
        shader.method_34586();
        class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_29336);
        builder.method_22912(0.0f, 0.0f, 0.0f);
        builder.method_22912(1.0f, 0.0f, 0.0f);
        builder.method_22912(1.0f, 1.0f, 0.0f);
        builder.method_22912(0.0f, 1.0f, 0.0f);
        class_286.method_43437(builder.method_60800());
        shader.method_34585();
    }

    /**
     * When the target's field_1478 flag is set, it calls method_29329 with main before clearing,
     * then returns to main; beginTarget selects the target again afterwards.
     */
    private static void clearTargetColor(class_6367 target, class_276 main) {
        if (target == null) {
            return;
        }
        if (target.field_1478) {
            target.method_29329(main);
        }
        clearFramebuffer(target);
        main.method_1235(false);
    }

    private static void clearBloomWorkArea() {
        clearFramebuffer(bloomFramebufferA);
        clearFramebuffer(bloomFramebufferB);
    }

    /**
     * Clears only the colour, to transparent black with every channel writable. Depth writes are
     * switched off for the clear and then set to true, no matter what they were before.
     */
    private static void clearFramebuffer(class_276 framebuffer) {
        if (framebuffer == null) {
            return;
        }
        framebuffer.method_1235(true);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(false);
        RenderSystem.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // 16384 = GL_COLOR_BUFFER_BIT
        RenderSystem.clear(16384, class_310.field_1703);
        RenderSystem.depthMask(true);
    }

    /**
     * Any change in the main or bloom size releases all four buffers through close, then each
     * missing buffer is created on its own. close also resets targetDirty and targetCleared.
     */
    private static void ensureFramebuffers(int width, int height, int bloomWidth, int bloomHeight) {
        if (lastWidth != width || lastHeight != height || lastBloomWidth != bloomWidth || lastBloomHeight != bloomHeight) {
            close();
            lastWidth = width;
            lastHeight = height;
            lastBloomWidth = bloomWidth;
            lastBloomHeight = bloomHeight;
        }
        if (targetFramebuffer == null) {
            targetFramebuffer = new class_6367(width, height, true, class_310.field_1703);
        }
        // 9729 = GL_LINEAR filtering for the downscaled bloom buffers
        if (inputFramebuffer == null) {
            inputFramebuffer = new class_6367(bloomWidth, bloomHeight, false, class_310.field_1703);
            inputFramebuffer.method_58226(9729);
        }
        if (bloomFramebufferA == null) {
            bloomFramebufferA = new class_6367(bloomWidth, bloomHeight, false, class_310.field_1703);
            bloomFramebufferA.method_58226(9729);
        }
        if (bloomFramebufferB == null) {
            bloomFramebufferB = new class_6367(bloomWidth, bloomHeight, false, class_310.field_1703);
            bloomFramebufferB.method_58226(9729);
        }
    }

    /**
     * Releasing each buffer with method_1238 and nulling the field makes hasPostFramebuffers false
     * until they are rebuilt.
     */
    private static void deleteFramebuffers() {
        if (targetFramebuffer != null) {
            targetFramebuffer.method_1238();
            targetFramebuffer = null;
        }
        if (inputFramebuffer != null) {
            inputFramebuffer.method_1238();
            inputFramebuffer = null;
        }
        if (bloomFramebufferA != null) {
            bloomFramebufferA.method_1238();
            bloomFramebufferA = null;
        }
        if (bloomFramebufferB != null) {
            bloomFramebufferB.method_1238();
            bloomFramebufferB = null;
        }
    }

    private static boolean hasPostFramebuffers() {
        return targetFramebuffer != null && inputFramebuffer != null && bloomFramebufferA != null && bloomFramebufferB != null;
    }

    /**
     * Calls close only when something is allocated, so an idle frame with nothing built changes no
     * state.
     */
    private static void closeInactive() {
        if (targetFramebuffer != null || inputFramebuffer != null || bloomFramebufferA != null || bloomFramebufferB != null) {
            close();
        }
    }

    private static boolean isBloomRuntimeReady() {
        return !VULKAN_LOADED || vulkanResizeCooldownFrames <= 0;
    }

    /**
     * Compares only the main size with the last one built; a change in the divisor alone is
     * handled by ensureFramebuffers without a cooldown. With nothing allocated it returns false,
     * so the first build never starts a cooldown.
     */
    private static boolean isVulkanFramebufferResize(int width, int height) {
        return VULKAN_LOADED
                && (targetFramebuffer != null || inputFramebuffer != null || bloomFramebufferA != null || bloomFramebufferB != null)
                && (lastWidth != width || lastHeight != height);
    }

    /**
     * The first call only records the window state. After that, any change in size, fullscreen or
     * minimized state starts a cooldown.
     */
    private static void updateVulkanResizeState(class_310 client) {
        if (!VULKAN_LOADED || client == null || client.method_22683() == null) {
            return;
        }
        int width = client.method_22683().method_4489();
        int height = client.method_22683().method_4506();
        boolean fullscreen = client.method_22683().method_4498();
        boolean minimized = width <= 0 || height <= 0;
        if (lastWindowFramebufferWidth == -1) {
            lastWindowFramebufferWidth = width;
            lastWindowFramebufferHeight = height;
            lastWindowFullscreen = fullscreen;
            lastWindowMinimized = minimized;
            return;
        }
        // While the window stays minimized, this is true every frame, so the cooldown is topped
        // back up to 40 until the window is restored.
        boolean changed = lastWindowFramebufferWidth != width
                || lastWindowFramebufferHeight != height
                || lastWindowFullscreen != fullscreen
                || lastWindowMinimized != minimized
                || minimized
                || width <= 0
                || height <= 0;
        if (changed) {
            lastWindowFramebufferWidth = width;
            lastWindowFramebufferHeight = height;
            lastWindowFullscreen = fullscreen;
            lastWindowMinimized = minimized;
            beginVulkanResizeCooldown();
        }
    }

    /**
     * Only activeScissor is applied; setFrameScissorRegions leaves it non-null only when a single
     * region survives.
     */
    private static void applyScissors(class_276 framebuffer) {
        if (!scissorEnabledThisFrame || framebuffer == null) {
            return;
        }
        if (activeScissor != null) {
            applyScissor(framebuffer, activeScissor);
        }
    }

    /**
     * Scales source coordinates to this buffer's size, treating y as measured from the top, and
     * converts to the bottom-left origin of GL scissor. A 1920x1080 source with rect (480, 270,
     * 960, 540) on a 480x270 buffer gives left 120, top edge 68, right 360, bottom edge 203, and
     * so enableScissor(120, 67, 240, 135).
     */
    private static void applyScissor(class_276 framebuffer, ScissorRect scissor) {
        int targetWidth = Math.max(1, framebuffer.field_1480);
        int targetHeight = Math.max(1, framebuffer.field_1477);
        int left = Math.max(0, Math.min(targetWidth, Math.round((scissor.x * targetWidth) / (float) scissor.sourceWidth)));
        int bottom = Math.max(0, Math.min(targetHeight, Math.round((scissor.y * targetHeight) / (float) scissor.sourceHeight)));
        int right = Math.max(left, Math.min(targetWidth, Math.round(((scissor.x + scissor.width) * targetWidth) / (float) scissor.sourceWidth)));
        int top = Math.max(bottom, Math.min(targetHeight, Math.round(((scissor.y + scissor.height) * targetHeight) / (float) scissor.sourceHeight)));
        int width = right - left;
        int height = top - bottom;
        // A scissor that would cover the whole buffer is not enabled, since it would clip nothing.
        if (width <= 0 || height <= 0 || (width >= targetWidth && height >= targetHeight)) {
            return;
        }
        RenderSystem.enableScissor(left, targetHeight - top, width, height);
    }

    /**
     * Clamps the rectangle to the source bounds and rejects empty results. It also rejects one
     * covering 90% or more: for 1920x1080, that is 1,866,240 pixels. With vulkanmod, sources
     * smaller than 960x540 are always rejected.
     */
    private static ScissorRect validatedScissor(int x, int y, int width, int height, int sourceWidth, int sourceHeight) {
        if (VULKAN_LOADED && (vulkanScissorCooldownFrames > 0 || sourceWidth < 960 || sourceHeight < 540)) {
            return null;
        }
        if (sourceWidth <= 0 || sourceHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        int clampedX = Math.max(0, Math.min(sourceWidth, x));
        int clampedY = Math.max(0, Math.min(sourceHeight, y));
        int clampedRight = Math.max(clampedX, Math.min(sourceWidth, x + width));
        int clampedBottom = Math.max(clampedY, Math.min(sourceHeight, y + height));
        int clampedWidth = clampedRight - clampedX;
        int clampedHeight = clampedBottom - clampedY;
        if (clampedWidth <= 0 || clampedHeight <= 0) {
            return null;
        }
        long sourcePixels = (long) sourceWidth * sourceHeight;
        long scissorPixels = (long) clampedWidth * clampedHeight;
        if (sourcePixels <= 0L || scissorPixels >= sourcePixels * 9L / 10L) {
            return null;
        }
        return new ScissorRect(clampedX, clampedY, clampedWidth, clampedHeight, sourceWidth, sourceHeight);
    }

    /**
     * Takes the largest spread, clamped to 1..100, among enabled rules with positive strength. If
     * there is none, it uses config.bloomSpread clamped the same way, so the result is always
     * 1..100.
     */
    private static int activeBloomSpread(AnchorGlowConfig config, AnchorGlowPreset preset) {
        int spread = 0;
        if (preset != null && preset.colors != null) {
            for (var rule : preset.colors) {
                if (rule != null && rule.enabled && rule.effectiveBloomStrength() > 0) {
                    spread = Math.max(spread, Math.max(1, Math.min(100, rule.effectiveBloomSpread())));
                }
            }
        }
        if (spread <= 0) {
            spread = Math.max(1, Math.min(100, config.bloomSpread));
        }
        return spread;
    }

    private static int bloomResolutionDivisor(AnchorGlowConfig config) {
        return Math.max(2, Math.min(8, config.bloomResolutionDivisor));
    }

    /**
     * Packs up to 24 qualifying rules into parallel arrays for the shader uniforms. Equality and
     * hash cover only the first count entries, so unused trailing slots never matter.
     */
    private record GroupMaskKey(int count, int[] rgb, int[] thresholds, int[] strengths, int hash) {
        private static final int MAX_COLORS = 24;

        private static GroupMaskKey from(java.util.List<AnchorGlowColorRule> rules) {
            int[] rgb = new int[MAX_COLORS];
            int[] thresholds = new int[MAX_COLORS];
            int[] strengths = new int[MAX_COLORS];
            int count = 0;
            if (rules != null) {
                for (AnchorGlowColorRule rule : rules) {
                    // Rules beyond the 24th are skipped without notice.
                    if (rule == null || !rule.enabled || !rule.bloomEnabled || count >= MAX_COLORS) {
                        continue;
                    }
                    int threshold = rule.effectiveBloomThreshold();
                    int strength = rule.effectiveBloomStrength();
                    int thickness = rule.effectiveBloomThickness();
                    // Thickness has to be positive for a rule to qualify, but it is not stored in
                    // the key.
                    if (threshold <= 0 || strength <= 0 || thickness <= 0) {
                        continue;
                    }
                    // The mask keeps only the low 24 bits, dropping any alpha byte.
                    rgb[count] = rule.color & 0xFFFFFF;
                    thresholds[count] = clamp(threshold, 1, 100);
                    strengths[count] = clamp(strength, 0, 300);
                    count++;
                }
            }
            // Combines count and each entry with the multiplier 31; int overflow wraps, and the
            // result is stored so hashCode agrees with equals.
            int hash = 31 + count;
            for (int i = 0; i < count; i++) {
                hash = hash * 31 + rgb[i];
                hash = hash * 31 + thresholds[i];
                hash = hash * 31 + strengths[i];
            }
            return new GroupMaskKey(count, rgb, thresholds, strengths, hash);
        }

        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * Compares count and then element by element up to count, instead of comparing array
         * identity as the record default would.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof GroupMaskKey other)) {
                return false;
            }
            if (count != other.count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (rgb[i] != other.rgb[i] || thresholds[i] != other.thresholds[i] || strengths[i] != other.strengths[i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        /**
         * Prints only the first count entries of each array.
         */
        @Override
        public String toString() {
            return "GroupMaskKey[count=" + count + ", rgb=" + java.util.Arrays.toString(java.util.Arrays.copyOf(rgb, count))
                    + ", thresholds=" + java.util.Arrays.toString(java.util.Arrays.copyOf(thresholds, count))
                    + ", strengths=" + java.util.Arrays.toString(java.util.Arrays.copyOf(strengths, count)) + "]";
        }
    }

    /**
     * Keeps the source size so applyScissor can rescale the rectangle to any buffer size.
     */
    private record ScissorRect(int x, int y, int width, int height, int sourceWidth, int sourceHeight) {
    }
}
