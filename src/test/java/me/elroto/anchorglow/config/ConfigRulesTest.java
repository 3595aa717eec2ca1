/*
 * Parses config JSON with Gson and runs fix() on it, checking the rules a loaded config follows.
 * It covers version-gated migrations, clamping of out-of-range values, filling of missing parts,
 * and the effective bloom values of a color rule. It needs no game, so it does not extend
 * GameTest.
 */
package me.elroto.anchorglow.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

/** The rules a loaded config and its color rules follow. */
class ConfigRulesTest {
    /**
     * A JSON fragment without braces. It is spliced after different configVersion values so the
     * same settings can be checked both with and without migrations.
     */
    private static final String OLD_SETTINGS = """
            "limitGlowingAnchors": true, "renderOnlyVisibleAnchors": false, "optimizedThicknessBoost": 60,
            "optimizedGlowBoost": 60, "thicknessMergeThreshold": 0, "spreadMergeThreshold": 30, "optimizeSpread": false,
            "scanIntervalTicks": 100, "windows": {"performance": {"x": 1, "y": 2, "width": 300, "height": 200}},
            "presets": [{"name": "P", "colors": [{"name": "c", "color": 255, "threshold": 20, "strength": 90,
              "enabled": true, "naturalGlowEnabled": false, "bloomEnabled": false, "separateBloomSettings": false,
              "bloomThreshold": 30, "bloomStrength": 80, "bloomSpread": 40, "bloomThickness": 250}]}]
            """;

    /**
     * fix() is the step that applies the migrations and the clamping these tests check; a plain
     * Gson parse does neither.
     */
    private static AnchorGlowConfig loaded(String json) {
        AnchorGlowConfig config = new Gson().fromJson(json, AnchorGlowConfig.class);
        config.fix();
        return config;
    }

    @Test
    void migrationsRunOnlyOnFilesOlderThanTheirVersion() {
        // At version 3 every migration applies. For example, thickness 250 becomes 100,
        // scanIntervalTicks 100 becomes 240, the performance window height 200 becomes 420, and
        // the version is raised to 14.
        AnchorGlowConfig old = loaded("{\"configVersion\": 3, " + OLD_SETTINGS + "}");
        AnchorGlowColorRule oldRule = old.presets.get(0).colors.get(0);
        assertTrue(oldRule.naturalGlowEnabled && oldRule.separateBloomSettings && oldRule.bloomEnabled);
        assertEquals(100, oldRule.bloomThickness);
        assertFalse(old.limitGlowingAnchors);
        assertTrue(old.renderOnlyVisibleAnchors && old.optimizeSpread);
        assertEquals(170, old.optimizedThicknessBoost);
        assertEquals(180, old.optimizedGlowBoost);
        assertEquals(100, old.thicknessMergeThreshold);
        assertEquals(0, old.spreadMergeThreshold);
        assertEquals(240, old.scanIntervalTicks);
        assertEquals(420, old.windows.get("performance").height);
        assertEquals(14, old.configVersion);

        // At version 14 no migration applies. The same settings stay as written, including a rule
        // thickness of 250, so 250 is within range and was changed above only by migration.
        AnchorGlowConfig current = loaded("{\"configVersion\": 14, " + OLD_SETTINGS + "}");
        AnchorGlowColorRule rule = current.presets.get(0).colors.get(0);
        assertFalse(rule.naturalGlowEnabled || rule.separateBloomSettings || rule.bloomEnabled);
        assertEquals(250, rule.bloomThickness);
        assertTrue(current.limitGlowingAnchors);
        assertFalse(current.renderOnlyVisibleAnchors || current.optimizeSpread);
        assertEquals(60, current.optimizedThicknessBoost);
        assertEquals(60, current.optimizedGlowBoost);
        assertEquals(0, current.thicknessMergeThreshold);
        assertEquals(30, current.spreadMergeThreshold);
        assertEquals(100, current.scanIntervalTicks);
        assertEquals(200, current.windows.get("performance").height);
    }

    @Test
    void outOfRangeValuesAreClampedAndMissingPartsFilledIn() {
        // Worked clamps: bloomIntensity 999→300, bloomQuality 0→1, detectionRange 100→64,
        // bloomResolutionDivisor 1→2, maxGlowingAnchors 50→30, menuScalePercent 10→60,
        // editorScalePercent 500→180, scanIntervalTicks 5000→600. Mode strings are lowercased, an
        // unknown mode becomes "weighted", and a null windows map is refilled with 6 entries.
        AnchorGlowConfig config = loaded("""
                {"configVersion": 14, "bloomIntensity": 999, "bloomQuality": 0, "detectionRange": 100,
                 "bloomResolutionDivisor": 1, "maxGlowingAnchors": 50, "menuScalePercent": 10, "editorScalePercent": 500,
                 "scanIntervalTicks": 5000, "optimizeSpreadMode": "Strongest", "optimizeThicknessMode": "bogus",
                 "optimizeThickness": true, "activePresetName": "missing", "defaultPresetName": null,
                 "presets": [{"name": " ", "colors": [{"name": "", "threshold": 0, "strength": 400, "bloomThreshold": 0,
                   "bloomStrength": -5, "bloomSpread": 0, "bloomThickness": 0}]}, {"name": "NoColors", "colors": null}],
                 "windows": null}
                """);
        assertEquals(300, config.bloomIntensity);
        assertEquals(1, config.bloomQuality);
        assertEquals(64, config.detectionRange);
        assertEquals(2, config.bloomResolutionDivisor);
        assertEquals(30, config.maxGlowingAnchors);
        assertEquals(60, config.menuScalePercent);
        assertEquals(180, config.editorScalePercent);
        assertEquals(600, config.scanIntervalTicks);
        assertEquals("strongest", config.optimizeSpreadMode);
        assertEquals("weighted", config.optimizeThicknessMode);
        assertFalse(config.optimizeThickness);
        assertEquals("Preset", config.activePresetName);
        assertEquals("Preset", config.defaultPresetName);
        assertEquals(6, config.windows.size());

        // In the rule, threshold 0 becomes 1 and strength 400 becomes 300. Bloom threshold and
        // bloom strength that are not positive take the natural values after clamping, 1 and 300.
        // A thickness of 0 becomes 100.
        AnchorGlowColorRule rule = config.presets.get(0).colors.get(0);
        assertEquals("Glow Color", rule.name);
        assertEquals(1, rule.threshold);
        assertEquals(300, rule.strength);
        assertEquals(1, rule.bloomThreshold, "a non-positive bloom threshold falls back to the natural one");
        assertEquals(300, rule.bloomStrength);
        assertEquals(32, rule.bloomSpread, "a non-positive spread falls back to the global spread");
        assertEquals(100, rule.bloomThickness);
        // A preset with null colors gets the default colors, and the lookup by "nocolors" finds
        // "NoColors", so preset names match regardless of case.
        assertEquals(AnchorGlowPreset.defaultColors().size(), config.findPreset("nocolors").colors.size());
    }

    @Test
    void effectiveBloomValuesFollowTheRuleSwitches() {
        // The rule starts with natural threshold 22 and strength 100, separate bloom settings off,
        // and its own bloom values 40, 200, 30 and 150.
        AnchorGlowColorRule rule = new AnchorGlowColorRule("r", 0xFF0000, 22, 100, true, true, true, false, 40, 200, 30, 150);
        assertEquals(22, rule.effectiveBloomThreshold(), "without separate settings bloom takes the natural values");
        assertEquals(100, rule.effectiveBloomStrength());
        rule.separateBloomSettings = true;
        assertEquals(40, rule.effectiveBloomThreshold());
        assertEquals(200, rule.effectiveBloomStrength());
        assertEquals(30, rule.effectiveBloomSpread());
        assertEquals(150, rule.effectiveBloomThickness());

        // With bloom disabled, the threshold still follows the separate setting, but strength,
        // spread and thickness all become 0.
        rule.bloomEnabled = false;
        assertEquals(40, rule.effectiveBloomThreshold());
        assertEquals(0, rule.effectiveBloomStrength());
        assertEquals(0, rule.effectiveBloomSpread());
        assertEquals(0, rule.effectiveBloomThickness());
        AnchorGlowPreset preset = new AnchorGlowPreset("p", java.util.List.of(rule));
        // A rule whose enabled flag is set but whose glow and bloom are both off does not count as
        // enabled, so hasEnabledColors also looks at the effect switches.
        assertFalse(preset.hasBloomColors());
        assertTrue(preset.hasNaturalGlowColors());
        preset.colors.get(0).naturalGlowEnabled = false;
        assertFalse(preset.hasEnabledColors());
    }
}
