/*
 * Clicks the Settings and Performance windows' sliders and toggles and checks the config fields
 * and summary text they change. slide clicks at a fraction of the body width, so 0.0 and 1.0 land
 * on a slider's two ends, x 26 and 454 on screen, and the asserted values are those ends.
 */
package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.gui.EditorWindows.open;
import static me.elroto.anchorglow.gui.EditorWindows.slide;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 13 and 14: the Settings and Performance windows. */
class SettingsWindowsTest extends GameTest {

    @BeforeEach
    void closeAllWindows() {
        EditorWindows.reset();
    }

    @Test
    void settingsWindowSlidersAndToggles() {
        open(host, "settings", 20, 300);
        slide(host, "Intensity", 1.0);
        slide(host, "Quality", 1.0);
        slide(host, "Anchor Range", 0.0);
        slide(host, "Bloom Divisor", 0.0);
        // Intensity and quality at their top give 300 and 4; range and divisor at their bottom
        // give 4 and 2.
        assertEquals(300, config().bloomIntensity);
        assertEquals(4, config().bloomQuality);
        assertEquals(4, config().detectionRange);
        assertEquals(2, config().bloomResolutionDivisor);
        host.clickText("Bloom ON");
        assertFalse(config().bloomEnabled);
        // Turning editor mode off from its own window closes the editor, so it is reopened before
        // the next click.
        host.clickText("Editor Mode ON");
        assertFalse(config().editorMode);
        host.openEditor();
        host.clickText("Chat Overlay ON");
        assertFalse(config().editorOverlayEnabled);
    }

    @Test
    void performanceWindowTogglesModesAndSlidersWithTheGroupingSummary() {
        // These values fix the labels the clicks look for, such as "Spread: Strongest" and "Max
        // Limit OFF".
        config().optimizeSpread = true;
        config().optimizeSpreadMode = "strongest";
        config().renderOnlyVisibleAnchors = true;
        config().limitGlowingAnchors = false;
        open(host, "performance", 20, 500);
        host.clickText("GPU Visible ON");
        assertFalse(config().renderOnlyVisibleAnchors);
        // The spread mode button steps from strongest to largest.
        host.clickText("Spread: Strongest");
        assertEquals("largest", config().optimizeSpreadMode);
        slide(host, "Thickness Merge Threshold", 0.0);
        host.frame();
        // At 0 the thickness merge reads OFF and the summary reports Optimize Spread over the
        // preset's five colors.
        assertTrue(host.shows("Thickness Merge Threshold: OFF") && host.shows("Optimize Spread active: 5 colors, 5 bloom passes."));
        // With Optimize Spread off, the spread merge threshold at its maximum groups all five
        // colors.
        host.clickText("Optimize Spread ON");
        slide(host, "Spread Merge Threshold", 1.0);
        host.frame();
        assertTrue(host.shows("Spread merge: 5/5 colors grouped, 5 bloom passes."));
        host.clickText("Max Limit OFF");
        slide(host, "Max Glowing Anchors", 1.0);
        slide(host, "Scan Interval", 0.0);
        // Max Limit turns the limit on; its slider tops out at 30 and the scan interval bottoms
        // out at 20 ticks.
        assertTrue(config().limitGlowingAnchors);
        assertEquals(30, config().maxGlowingAnchors);
        assertEquals(20, config().scanIntervalTicks);
    }
}
