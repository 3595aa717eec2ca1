/*
 * Builds and caches render layers that draw with the shared anchor glow shader, one layer per
 * distinct set of color rules. Each public method turns the active preset, one rule or a rule list
 * into a LayerKey holding filtered, clamped colors, thresholds and strengths. It then returns the
 * cached layer for that key, or null when no rule qualifies. Each layer's shader supplier pushes
 * its own key's values into the single shader, so layers can share it.
 */
package me.elroto.anchorglow.render;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.config.AnchorGlowPreset;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4668;

public final class AnchorGlowRenderLayers {

    /**
     * Read once at class load; it only changes which depth-related field bloom layers use in
     * createLayer.
     */
    private static final boolean VULKAN_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");
    /**
     * Three caches keyed by LayerKey. The three bloom methods share BLOOM_LAYERS but tag their
     * keys with different modes (0, 2, 3), so their entries never collide.
     */
    private static final Map<LayerKey, class_1921> VISIBLE_LAYERS = new HashMap<>();
    private static final Map<LayerKey, class_1921> BLOOM_LAYERS = new HashMap<>();
    private static final Map<LayerKey, class_1921> COMPILED_BLOOM_LAYERS = new HashMap<>();

    private AnchorGlowRenderLayers() {
    }

    public static class_1921 visible() {
        AnchorGlowPreset preset = AnchorGlowConfigManager.get().activePreset();
        LayerKey key = LayerKey.from(preset, true);
        // A key with no qualifying rules returns null without touching the map; otherwise
        // computeIfAbsent builds the layer for a new key once and returns the same instance for
        // any equal key later.
        return key.count() <= 0 ? null : VISIBLE_LAYERS.computeIfAbsent(key, ignored -> createLayer(key, true));
    }

    public static class_1921 bloom(AnchorGlowColorRule rule) {
        LayerKey key = LayerKey.from(rule);
        // Uses mode 2, so at most one color reaches the layer.
        return key.count() <= 0 ? null : BLOOM_LAYERS.computeIfAbsent(key, ignored -> createLayer(key, false));
    }

    public static class_1921 bloom(List<AnchorGlowColorRule> rules) {
        LayerKey key = LayerKey.from(rules);
        // Uses mode 3; the list is scanned in order and capped at MAX_COLORS qualifying rules.
        return key.count() <= 0 ? null : BLOOM_LAYERS.computeIfAbsent(key, ignored -> createLayer(key, false));
    }

    public static class_1921 compiledBloom() {
        AnchorGlowPreset preset = AnchorGlowConfigManager.get().activePreset();
        LayerKey key = LayerKey.fromCompiledBloom(preset);
        // Uses mode 4 and its own cache.
        return key.count() <= 0 ? null : COMPILED_BLOOM_LAYERS.computeIfAbsent(key, ignored -> createLayer(key, false));
    }

    public static class_1921 bloom() {
        AnchorGlowPreset preset = AnchorGlowConfigManager.get().activePreset();
        LayerKey key = LayerKey.from(preset, false);
        // Mode 0: preset rules with bloom enabled, read through the effective bloom values.
        return key.count() <= 0 ? null : BLOOM_LAYERS.computeIfAbsent(key, ignored -> createLayer(key, false));
    }

    private static class_1921 createLayer(LayerKey key, boolean visible) {
        // Layers differ only in the captured key and the visible flag. Visible layers use
        // field_22241 and field_21358, while bloom layers use field_21352 and ANCHOR_BLOOM_TARGET.
        // Bloom layers also pick field_21346 over field_21348 when vulkanmod is loaded.
        class_1921.class_4688 parameters = class_1921.class_4688.method_23598()
                .method_34577(new class_4668.class_4683(class_1059.field_5275, false, false))
                .method_34578(new class_4668.class_5942(
                        () -> AnchorGlowShaders.prepareAnchorShader(key.count(), key.rgb(), key.thresholds(), key.strengths(), visible)))
                .method_23615(class_1921.field_21366)
                .method_23604(!visible && VULKAN_LOADED ? class_1921.field_21346 : class_1921.field_21348)
                .method_23603(class_1921.field_21345)
                .method_23608(class_1921.field_21383)
                .method_23611(class_1921.field_21385)
                .method_23607(visible ? class_1921.field_22241 : class_1921.field_21352)
                .method_23610(visible ? class_1921.field_21358 : AnchorGlowBloomPostProcessor.ANCHOR_BLOOM_TARGET)
                .method_23614(class_1921.field_21379)
                .method_23616(class_1921.field_21350)
                .method_23617(false);
        // The name embeds the key hash in hex; two unequal keys with the same hash get the same
        // name but stay separate cache entries because equals tells them apart.
        return class_1921.method_24049(
                "anchorglow_anchor_" + (visible ? "visible_" : "bloom_") + key.name(),
                class_290.field_1580,
                class_293.class_5596.field_27382,
                256,
                false,
                true,
                parameters
        );
    }

    /**
     * Identity of a layer: the qualifying rules' colors, thresholds and strengths, a mode tag and
     * a hash computed once in create. The arrays are always MAX_COLORS long, with zeros after
     * count. equals and hashCode are overridden because a record's generated versions compare
     * array components by reference. That would make every freshly built key unequal and add a new
     * map entry on each call.
     */
    private record LayerKey(int count, int[] rgb, int[] thresholds, int[] strengths, int mode, int hash) {
        /**
         * Must agree with the 24 uniform slots that AnchorGlowShaders.setColorUniforms writes.
         */
        private static final int MAX_COLORS = 24;

        private static LayerKey from(AnchorGlowPreset preset, boolean visible) {
            int[] rgb = new int[MAX_COLORS];
            int[] thresholds = new int[MAX_COLORS];
            int[] strengths = new int[MAX_COLORS];
            int count = 0;
            if (preset != null && preset.colors != null) {
                for (AnchorGlowColorRule rule : preset.colors) {
                    if (rule == null || !rule.enabled) continue;
                    // The limit is checked only after the enabled test, so disabled rules never
                    // stop the scan; once 24 entries are stored the loop ends.
                    if (count >= MAX_COLORS) break;
                    if (visible && !rule.naturalGlowEnabled) continue;
                    if (!visible && !rule.bloomEnabled) continue;
                    // Visible keys use the rule's raw threshold and strength, and bloom keys use
                    // the effective bloom values. Unlike the other three factories, thickness is
                    // not checked here.
                    int threshold = visible ? rule.threshold : rule.effectiveBloomThreshold();
                    int strength = visible ? rule.strength : rule.effectiveBloomStrength();
                    // Non-positive values drop the rule entirely. Because of this, the lower clamp
                    // bound of 1 below never changes a threshold; only the upper bounds matter, so
                    // 150 and 500 become 100 and 300.
                    if (threshold <= 0 || strength <= 0) continue;
                    // The mask keeps the low 24 bits only, so 0xFF33AA55 is stored as 0x33AA55.
                    rgb[count] = rule.color & 0xFFFFFF;
                    thresholds[count] = clamp(threshold, 1, 100);
                    strengths[count] = clamp(strength, 0, 300);
                    count++;
                }
            }
            return create(count, rgb, thresholds, strengths, visible ? 1 : 0);
        }

        private static LayerKey fromCompiledBloom(AnchorGlowPreset preset) {
            int[] rgb = new int[MAX_COLORS];
            int[] thresholds = new int[MAX_COLORS];
            int[] strengths = new int[MAX_COLORS];
            int count = 0;
            if (preset != null && preset.colors != null) {
                for (AnchorGlowColorRule rule : preset.colors) {
                    // Same filter as the list factory, but it reads the preset's rules and is
                    // tagged mode 4, which keeps its keys apart from mode 0 keys built from the
                    // same preset.
                    if (rule == null || !rule.enabled || !rule.bloomEnabled) continue;
                    if (count >= MAX_COLORS) break;
                    if (rule.effectiveBloomThreshold() <= 0
                            || rule.effectiveBloomStrength() <= 0
                            || rule.effectiveBloomThickness() <= 0) continue;
                    rgb[count] = rule.color & 0xFFFFFF;
                    thresholds[count] = clamp(rule.effectiveBloomThreshold(), 1, 100);
                    strengths[count] = clamp(rule.effectiveBloomStrength(), 0, 300);
                    count++;
                }
            }
            return create(count, rgb, thresholds, strengths, 4);
        }

        /**
         * Qualifies under the same four conditions as the list factory and fills only slot 0; any
         * failing condition gives count 0, so bloom(rule) returns null.
         */
        private static LayerKey from(AnchorGlowColorRule rule) {
            int[] rgb = new int[MAX_COLORS];
            int[] thresholds = new int[MAX_COLORS];
            int[] strengths = new int[MAX_COLORS];
            int count = 0;
            if (rule != null && rule.enabled && rule.bloomEnabled
                    && rule.effectiveBloomThreshold() > 0
                    && rule.effectiveBloomStrength() > 0
                    && rule.effectiveBloomThickness() > 0) {
                rgb[0] = rule.color & 0xFFFFFF;
                thresholds[0] = clamp(rule.effectiveBloomThreshold(), 1, 100);
                strengths[0] = clamp(rule.effectiveBloomStrength(), 0, 300);
                count = 1;
            }
            return create(count, rgb, thresholds, strengths, 2);
        }

        private static LayerKey from(List<AnchorGlowColorRule> rules) {
            int[] rgb = new int[MAX_COLORS];
            int[] thresholds = new int[MAX_COLORS];
            int[] strengths = new int[MAX_COLORS];
            int count = 0;
            if (rules != null) {
                for (AnchorGlowColorRule rule : rules) {
                    if (rule == null || !rule.enabled || !rule.bloomEnabled) continue;
                    if (count >= MAX_COLORS) break;
                    if (rule.effectiveBloomThreshold() <= 0
                            || rule.effectiveBloomStrength() <= 0
                            || rule.effectiveBloomThickness() <= 0) continue;
                    rgb[count] = rule.color & 0xFFFFFF;
                    thresholds[count] = clamp(rule.effectiveBloomThreshold(), 1, 100);
                    strengths[count] = clamp(rule.effectiveBloomStrength(), 0, 300);
                    count++;
                }
            }
            return create(count, rgb, thresholds, strengths, 3);
        }

        private static LayerKey create(int count, int[] rgb, int[] thresholds, int[] strengths, int mode) {
            // The hash folds in count, mode and only the first count entries, matching what equals
            // compares. For example, count 1, mode 2, rgb 1, threshold 1 and strength 1 give 32,
            // 994, 30815, 955266 and finally 29613247. That is hex 1c3dcbf, so the layer is named
            // anchorglow_anchor_bloom_1c3dcbf. Int overflow simply wraps.
            int hash = 31 + count;
            hash = 31 * hash + mode;
            for (int i = 0; i < count; i++) {
                hash = 31 * hash + rgb[i];
                hash = 31 * hash + thresholds[i];
                hash = 31 * hash + strengths[i];
            }
            return new LayerKey(count, rgb, thresholds, strengths, mode, hash);
        }

        private int r(int index) {
            // An index past the array gives 0; otherwise the byte is shifted and masked, so
            // 0x33AA55 yields r 51, g 170 and b 85.
            return index < rgb.length ? (rgb[index] >> 16) & 0xFF : 0;
        }

        private int g(int index) {
            return index < rgb.length ? (rgb[index] >> 8) & 0xFF : 0;
        }

        private int b(int index) {
            return index < rgb.length ? rgb[index] & 0xFF : 0;
        }

        private int threshold(int index) {
            // Same bounds rule as the color getters: an index past the array reads as 0.
            return index < thresholds.length ? thresholds[index] : 0;
        }

        private int strength(int index) {
            return index < strengths.length ? strengths[index] : 0;
        }

        private String name() {
            // A negative hash prints as eight hex digits of its two's-complement form.
            return Integer.toHexString(hash);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof LayerKey other)) {
                return false;
            }
            // Mode is compared too, so identical colors gathered by different factories stay
            // separate keys and separate layers.
            if (count != other.count || mode != other.mode) {
                return false;
            }
            // Slots past count are ignored, matching the hash.
            for (int i = 0; i < count; i++) {
                if (rgb[i] != other.rgb[i]
                        || thresholds[i] != other.thresholds[i]
                        || strengths[i] != other.strengths[i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public String toString() {
            // Prints only the first count entries of each array.
            return "LayerKey[count=" + count + ", rgb=" + Arrays.toString(Arrays.copyOf(rgb, count))
                    + ", thresholds=" + Arrays.toString(Arrays.copyOf(thresholds, count))
                    + ", strengths=" + Arrays.toString(Arrays.copyOf(strengths, count))
                    + ", mode=" + mode + "]";
        }

        private static int clamp(int value, int min, int max) {
            // Applies the upper bound first, then the lower, so any value lands in [min, max] when
            // min <= max.
            return Math.max(min, Math.min(max, value));
        }
    }

}
