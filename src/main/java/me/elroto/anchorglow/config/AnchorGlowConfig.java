/*
 * Holds the whole persisted configuration and repairs it in fix(). fix() replaces null
 * collections, runs one-time migrations keyed on configVersion, clamps numeric settings into
 * range, makes sure the active and default preset names resolve, and supplies default state for
 * missing editor windows. Each migration flag compares the stored version with the version that
 * introduced its change. fix() then stamps version 14, so a later call skips those migrations.
 * activePreset() and findPreset() match preset names case-insensitively.
 */
package me.elroto.anchorglow.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AnchorGlowConfig {
    /**
     * Schema stamp: fix() overwrites it with 14, and each migration flag there is a comparison
     * against this number.
     */
    public int configVersion = 14;
    public boolean enabled = true;
    public boolean editorMode = false;
    public boolean editorOverlayEnabled = true;
    public boolean bloomEnabled = true;
    public int bloomIntensity = 110;
    public int bloomSpread = 32;
    public int bloomQuality = 1;

    public int detectionRange = 10;
    public int scanIntervalTicks = 600;
    public int bloomResolutionDivisor = 4;
    public int maxGlowingAnchors = 3;
    public boolean limitGlowingAnchors = false;
    public boolean renderOnlyVisibleAnchors = true;
    public boolean optimizeSpread = true;
    public boolean optimizeThickness = false;
    /**
     * Accepted modes are weighted, strongest and largest. fixOptimizeMode maps anything else to
     * weighted.
     */
    public String optimizeSpreadMode = "strongest";
    public String optimizeThicknessMode = "largest";
    public int optimizedThicknessBoost = 50;
    public int optimizedGlowBoost = 50;
    public int thicknessMergeThreshold = 100;
    public int spreadMergeThreshold = 0;

    public int menuScalePercent = 94;
    public int editorScalePercent = 60;
    public int hubX = 608;
    public int hubY = 8;
    public int hubWidth = 361;
    public int hubHeight = 168;

    public String activePresetName = "Good Vulkan";
    public String defaultPresetName = "Good Vulkan";

    public ArrayList<AnchorGlowPreset> presets = new ArrayList<>();

    public ArrayList<AnchorGlowPackBinding> packBindings = new ArrayList<>();
    public Map<String, AnchorGlowWindowState> windows = new LinkedHashMap<>();

    /**
     * Later steps assume the presets list is non-empty and every preset name is non-null, and
     * findPreset dereferences preset.name. This method establishes both. On every call it also
     * forces optimizeThickness to false.
     */
    public void fix() {
        if (presets == null) {
            presets = new ArrayList<>();
        }
        if (packBindings == null) {
            packBindings = new ArrayList<>();
        }
        if (windows == null) {
            windows = new LinkedHashMap<>();
        }
        // A flag is true when the stored version predates that schema change. A file at version 3
        // runs all ten migrations, while a file at version 14 runs none.
        boolean migrateColorRules = configVersion < 4;
        boolean migrateBloomRules = configVersion < 5;
        boolean migrateThicknessRules = configVersion < 7;
        boolean migrateScanRules = configVersion < 8;
        boolean migrateVisibilityRules = configVersion < 9;
        boolean migrateOptimizedBloomRules = configVersion < 10;
        boolean migrateOptimizedThicknessBoost = configVersion < 11;
        boolean migrateOptimizedGlowBoost = configVersion < 12;
        boolean migrateThicknessMergeThreshold = configVersion < 13;
        boolean migrateSpreadMergeThreshold = configVersion < 14;

        // Guarantees at least one preset, which the presets.get(0) calls further down rely on.
        if (presets.isEmpty()) {
            presets.add(new AnchorGlowPreset());
        }

        for (AnchorGlowPreset preset : presets) {
            if (preset.name == null || preset.name.isBlank()) {
                preset.name = "Preset";
            }
            if (preset.colors == null) {
                preset.colors = AnchorGlowPreset.defaultColors();
            }
            for (AnchorGlowColorRule rule : preset.colors) {
                if (rule.name == null || rule.name.isBlank()) {
                    rule.name = "Glow Color";
                }
                // Glow threshold is kept within 1 to 100, and strength within 0 to 300.
                rule.threshold = clamp(rule.threshold, 1, 100);
                rule.strength = clamp(rule.strength, 0, 300);
                if (migrateColorRules) {
                    rule.naturalGlowEnabled = true;
                    rule.separateBloomSettings = true;
                }
                if (migrateBloomRules) {
                    rule.bloomEnabled = true;
                    if (rule.bloomSpread <= 0) {
                        rule.bloomSpread = bloomSpread;
                    }
                }
                // A bloom value of zero or less counts as unset and takes the glow value (or the
                // global bloomSpread) before clamping. For example, bloomStrength 0 with strength
                // 120 becomes 120, even though 0 lies within the clamp range.
                rule.bloomThreshold = clamp(rule.bloomThreshold <= 0 ? rule.threshold : rule.bloomThreshold, 1, 100);
                rule.bloomStrength = clamp(rule.bloomStrength <= 0 ? rule.strength : rule.bloomStrength, 0, 300);
                rule.bloomSpread = clamp(rule.bloomSpread <= 0 ? bloomSpread : rule.bloomSpread, 1, 100);
                // A stored thickness of 0 or less is reset to 100 rather than kept, although 0
                // would pass the 0 to 300 clamp.
                if (migrateThicknessRules || rule.bloomThickness <= 0) {
                    rule.bloomThickness = 100;
                }
                rule.bloomThickness = clamp(rule.bloomThickness, 0, 300);
            }
        }

        if (migrateVisibilityRules) {
            limitGlowingAnchors = false;
            renderOnlyVisibleAnchors = true;
        }
        optimizeSpreadMode = fixOptimizeMode(optimizeSpreadMode);
        optimizeThicknessMode = fixOptimizeMode(optimizeThicknessMode);
        // This is forced off on every call, not only during a migration.
        optimizeThickness = false;
        if (migrateOptimizedThicknessBoost) {
            optimizedThicknessBoost = 170;
        }
        if (migrateOptimizedGlowBoost) {
            optimizedGlowBoost = 180;
        }
        optimizedThicknessBoost = clamp(optimizedThicknessBoost, 50, 400);
        optimizedGlowBoost = clamp(optimizedGlowBoost, 50, 400);
        if (migrateThicknessMergeThreshold) {
            thicknessMergeThreshold = 100;
        }
        // Versions before 14 also reset spread optimisation to on, and replace a thickness merge
        // threshold of zero or less with 100.
        if (migrateSpreadMergeThreshold) {
            spreadMergeThreshold = 0;
            optimizeSpread = true;
            optimizeThickness = false;
            if (thicknessMergeThreshold <= 0) {
                thicknessMergeThreshold = 100;
            }
        }
        thicknessMergeThreshold = clamp(thicknessMergeThreshold, 0, 100);
        spreadMergeThreshold = clamp(spreadMergeThreshold, 0, 100);
        // Stamping the version here means a second fix() skips every migration above.
        configVersion = 14;

        // Runs after presets are guaranteed non-empty and named, so presets.get(0).name is
        // non-null.
        if (findPreset(activePresetName) == null) {
            activePresetName = presets.get(0).name;
        }
        if (findPreset(defaultPresetName) == null) {
            defaultPresetName = presets.get(0).name;
        }

        bloomIntensity = clamp(bloomIntensity, 0, 300);
        bloomSpread = clamp(bloomSpread, 1, 100);
        bloomQuality = clamp(bloomQuality, 1, 4);
        detectionRange = clamp(detectionRange, 4, 64);
        // Old configs with an interval under 200 ticks are raised to 240 once. After that, only
        // the 20 to 600 clamp applies.
        if (migrateScanRules && scanIntervalTicks < 200) {
            scanIntervalTicks = 240;
        }
        scanIntervalTicks = clamp(scanIntervalTicks, 20, 600);
        bloomResolutionDivisor = clamp(bloomResolutionDivisor, 2, 8);
        maxGlowingAnchors = clamp(maxGlowingAnchors, 0, 30);
        menuScalePercent = clamp(menuScalePercent, 60, 160);
        editorScalePercent = clamp(editorScalePercent, 60, 180);

        // Defaults are stored only for window ids that are missing, so saved positions and sizes
        // are kept.
        ensureWindow("colors", new AnchorGlowWindowState(-1035, 148, 293, 433, true, false, true));
        ensureWindow("presets", new AnchorGlowWindowState(93, 379, 270, 204, true, false, true));
        ensureWindow("pack_binding", new AnchorGlowWindowState(74, 173, 288, 202, true, false, false));
        ensureWindow("settings", new AnchorGlowWindowState(765, 390, 320, 300, false, false, false));
        ensureWindow("performance", new AnchorGlowWindowState(765, 210, 372, 420, false, false, false));
        ensureWindow("picker", new AnchorGlowWindowState(-1034, -4, 359, 148, true, false, true));
        // If any of the later migrations ran, the performance window is made at least 420 tall.
        if (migrateOptimizedBloomRules || migrateOptimizedThicknessBoost || migrateOptimizedGlowBoost || migrateThicknessMergeThreshold || migrateSpreadMergeThreshold) {
            AnchorGlowWindowState performance = windows.get("performance");
            if (performance != null) {
                performance.height = Math.max(performance.height, 420);
            }
        }
    }

    /**
     * Falls back from the active name to the default name, then to the first preset. With an empty
     * list it returns a new preset that is not added to presets.
     */
    public AnchorGlowPreset activePreset() {
        AnchorGlowPreset preset = findPreset(activePresetName);
        if (preset != null) {
            return preset;
        }
        preset = findPreset(defaultPresetName);
        if (preset != null) {
            return preset;
        }
        return presets.isEmpty() ? new AnchorGlowPreset() : presets.get(0);
    }

    /**
     * The first case-insensitive match in list order wins when names are duplicated, and a null
     * name always returns null.
     */
    public AnchorGlowPreset findPreset(String name) {
        if (name == null) {
            return null;
        }
        for (AnchorGlowPreset preset : presets) {
            if (preset.name.equalsIgnoreCase(name)) {
                return preset;
            }
        }
        return null;
    }

    public void ensureWindow(String id, AnchorGlowWindowState fallback) {
        windows.computeIfAbsent(id, ignored -> fallback);
    }

    /**
     * Returns min when min exceeds max. For example, clamp(150, 1, 100) gives 100 and clamp(-5, 1,
     * 100) gives 1.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Lower-cases with the default locale, so "Strongest" becomes "strongest". A null or unknown
     * mode becomes weighted.
     */
    public static String fixOptimizeMode(String mode) {
        if (mode == null) {
            return "weighted";
        }
        String clean = mode.toLowerCase();
        if (clean.equals("weighted") || clean.equals("strongest") || clean.equals("largest")) {
            return clean;
        }
        return "weighted";
    }
}
