/*
 * Renders anchors under chosen color rules and inspects the recorded shader passes, their
 * programs, uniforms, targets and scissor boxes, along with the runtime's bloom rectangles and the
 * grouping summary text. Each test resets settings, keeping presets and pack bindings, and joins a
 * new world. Rules are grouped into mask passes, followed by paired blur passes and a composite
 * into the main target. The assertions work out the blur radius as 2 + spread × 0.62 and the
 * composite intensity as intensity × thickness / 100 / 100, with integer division before the float
 * step.
 */
package me.elroto.anchorglow.render;

import static me.elroto.anchorglow.GameHost.activate;
import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.GameHost.layerDraws;
import static me.elroto.anchorglow.GameHost.passes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.minecraft.class_286;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 6: bloom, per group of color rules, and job 17: the anchors' bloom rectangles. */
class BloomTest extends GameTest {
    /**
     * Program ids matched against each pass's program when collecting uniforms.
     */
    private static final String MASK = "anchorglow:anchorglow_bloom_mask_old";
    private static final String BLUR = "anchorglow:anchorglow_bloom_blur_old";
    private static final String COMPOSITE = "anchorglow:anchorglow_bloom_composite_old";

    @BeforeEach
    void freshWorld() {
        // Settings left by an earlier test in this game would otherwise change merging and
        // optimizing.
        AnchorGlowConfigManager.resetSettingsKeepPresetsAndPackBindings();
        host.joinNewWorld();
    }

    /**
     * Only color, the two strength slots, spread and thickness vary; the name and other arguments
     * are the same for every rule.
     */
    private static AnchorGlowColorRule rule(int color, int strength, int spread, int thickness) {
        return new AnchorGlowColorRule("r", color, 20, strength, true, true, true, true, 20, strength, spread, thickness);
    }

    private static List<String> programs() {
        return passes().stream().map(class_286.Draw::program).toList();
    }

    /**
     * Joins the named uniform's values over every pass of one program in pass order, so two blur
     * passes give two radii.
     */
    private static List<Number> uniform(String program, String name) {
        List<Number> values = new ArrayList<>();
        passes().stream().filter(pass -> program.equals(pass.program())).forEach(pass -> values.addAll(pass.uniforms().get(name)));
        return values;
    }

    private static void renderOneAnchorAhead() {
        host.anchor(0, 65, 8);
        host.ticks(1);
        host.frame();
    }

    @Test
    void anchorsAreDrawnIntoTheBloomTargetThenMaskedBlurredAndComposited() {
        renderOneAnchorAhead();
        class_286.Draw layer = layerDraws("anchorglow_anchor_bloom_").get(0);
        // Anchors draw into a separate bloom target, not the main framebuffer the composite writes
        // to.
        assertNotSame(host.client.method_1522(), layer.target());
        assertEquals(List.of(0), layer.uniforms().get("AnchorGlowVisible"));
        assertEquals(List.of(MASK, BLUR, BLUR, COMPOSITE), programs());
        // Direction (1, 0) then (0, 1): one horizontal and one vertical blur.
        assertEquals(List.of(1.0f, 0.0f, 0.0f, 1.0f), uniform(BLUR, "BloomDirection"));
        // 2 + 24 × 0.62 = 16.88 for both blur passes.
        assertEquals(List.of(2 + 24 * 0.62f, 2 + 24 * 0.62f), uniform(BLUR, "BloomRadius"), "the strongest rule's spread");
        class_286.Draw composite = passes().get(3);
        assertSame(host.client.method_1522(), composite.target());
        // 110 × 167 / 100 = 183 in integer math, then / 100f gives 1.83.
        assertEquals(List.of(1.83f), composite.uniforms().get("BloomIntensity"), "110% intensity at the merged thickness 167%");
    }

    @Test
    void withMergesOffEachSpreadAndThicknessGetsItsOwnPassesOfAtMost24Rules() {
        config().optimizeSpread = false;
        config().thicknessMergeThreshold = 0;
        List<AnchorGlowColorRule> rules = new ArrayList<>();
        // 26 rules at spread 10 and one at spread 40 form two spread groups with merges off.
        for (int i = 0; i < 26; i++) rules.add(rule(0x200000 + i, 100, 10, 100));
        rules.add(rule(0x00FF00, 100, 40, 100));
        config().bloomQuality = 2;
        activate("Wide", rules);
        renderOneAnchorAhead();
        // The spread-10 group splits into 24 and 2 because a mask pass takes at most 24 colors;
        // spread 40 gets its own pass.
        assertEquals(List.of(24, 2, 1), uniform(MASK, "AnchorGlowColorCount"));
        // 3 groups × 2 quality steps × 2 blurs = 12 radii; the last is spread 40's, 2 + 40 × 0.62
        // = 26.8.
        assertEquals(12, uniform(BLUR, "BloomRadius").size(), "two blur passes per quality step");
        assertEquals(2 + 40 * 0.62f, uniform(BLUR, "BloomRadius").get(11));
        assertEquals("Merge off: 27 colors, 3 bloom passes.", AnchorGlowWorldRenderer.bloomGroupingSummary(config(), config().activePreset()));
    }

    @Test
    void spreadMergeJoinsCloseColorsAtTheirStrengthWeightedSpread() {
        config().optimizeSpread = false;
        config().thicknessMergeThreshold = 0;
        config().spreadMergeThreshold = 10;
        // Threshold 10 joins the first and third rules at (20 × 100 + 26 × 300) / 400 = 24.5,
        // drawn as 25, while the second rule keeps 22.
        activate("Close", List.of(rule(0x9517FF, 100, 20, 100), rule(0x00FF00, 100, 22, 100), rule(0x9116FF, 300, 26, 100)));
        renderOneAnchorAhead();
        assertEquals(List.of(2, 1), uniform(MASK, "AnchorGlowColorCount"));
        assertEquals(List.of(2 + 25 * 0.62f, 2 + 25 * 0.62f, 2 + 22 * 0.62f, 2 + 22 * 0.62f), uniform(BLUR, "BloomRadius"));
        assertEquals("Spread merge: 2/3 colors grouped, 2 bloom passes.", AnchorGlowWorldRenderer.bloomGroupingSummary(config(), config().activePreset()));
    }

    @Test
    void thicknessMergeAveragesOnlyCloseThicknesses() {
        config().optimizeSpread = false;
        // Thicknesses 100, 150 and 200 at strengths 100, 300 and 100.
        activate("Thick", List.of(rule(0x9517FF, 100, 20, 100), rule(0x9116FF, 300, 20, 150), rule(0x9216FF, 100, 20, 200)));
        config().thicknessMergeThreshold = 20;
        renderOneAnchorAhead();
        assertEquals(List.of(2, 1), uniform(MASK, "AnchorGlowColorCount"), "200% is too far from the merged 138%");
        // 138 matches (100 × 100 + 150 × 300) / 400 = 137.5 rounded; 110 × 138 / 100 = 151 gives
        // 1.51 and 110 × 200 / 100 = 220 gives 2.2.
        assertEquals(List.of(110 * 138 / 100 / 100f, 110 * 200 / 100 / 100f), uniform(COMPOSITE, "BloomIntensity"));
        assertEquals("Thickness merge: 2/3 colors grouped, 2 bloom passes.", AnchorGlowWorldRenderer.bloomGroupingSummary(config(), config().activePreset()));
    }

    @Test
    void optimizeSpreadTakesTheStrongestLargestOrWeightedSpread() {
        config().thicknessMergeThreshold = 0;
        activate("Modes", List.of(rule(0x9517FF, 300, 20, 100), rule(0x00FF00, 100, 60, 100), rule(0x0000FF, 100, 40, 100)));
        host.anchor(0, 65, 8);
        host.ticks(1);
        // Strongest takes the strength-300 rule's 20, largest 60, weighted (20 × 300 + 60 × 100 +
        // 40 × 100) / 500 = 32; each mode is drawn without a new scan.
        for (String[] mode : new String[][]{{"strongest", "20"}, {"largest", "60"}, {"weighted", "32"}}) {
            config().optimizeSpreadMode = mode[0];
            host.frame();
            assertEquals(2 + Integer.parseInt(mode[1]) * 0.62f, uniform(BLUR, "BloomRadius").get(0), mode[0]);
        }
        assertEquals("Optimize Spread active: 3 colors, 1 bloom pass.", AnchorGlowWorldRenderer.bloomGroupingSummary(config(), config().activePreset()));
    }

    @Test
    void optimizingBothSpreadAndThicknessDrawsOneCompiledPass() {
        config().optimizeThickness = true;
        config().optimizeThicknessMode = "largest";
        renderOneAnchorAhead();
        // Optimizing both swaps the mask program for a direct mask, still followed by two blurs
        // and a composite.
        assertEquals(List.of("anchorglow:anchorglow_bloom_direct_mask_old", BLUR, BLUR, COMPOSITE), programs());
        assertEquals(List.of(0.5f), uniform("anchorglow:anchorglow_bloom_direct_mask_old", "AnchorGlowSourceBoost"));
        // 110 × 150 / 100 = 165 gives 1.65, where 150 is 300 at the 0.5 boost.
        assertEquals(List.of(110 * 150 / 100 / 100f), uniform(COMPOSITE, "BloomIntensity"), "largest thickness 300% at the 50% boost");
    }

    @Test
    void bloomIsScissoredToOneRegionAroundTheAnchorsAwayFromTheScreenEdges() {
        // Spread 1 keeps one anchor's region small enough to be scissored.
        activate("Narrow", List.of(rule(0x9517FF, 100, 1, 100)));
        renderOneAnchorAhead();
        int[] single = passes().get(0).scissor();
        assertNotNull(single);
        assertTrue(passes().stream().allMatch(pass -> pass.scissor() != null));

        // A second anchor 2 blocks over joins its region with the first into one wider box; index
        // 2 of a box is its width.
        host.client.interactBlock(host.anchor(2, 65, 8));
        host.ticks(1);
        host.frame();
        int[] merged = passes().get(0).scissor();
        assertTrue(merged[2] > single[2], "close anchors share one wider region");

        // An anchor at x -9 pushes the joined region close to a screen edge.
        host.client.interactBlock(host.anchor(-9, 65, 8));
        host.ticks(1);
        host.frame();
        assertNull(passes().get(0).scissor(), "a region near the screen edge turns scissoring off");

        host.joinNewWorld();
        // An anchor only 2 blocks ahead covers most of the screen.
        host.anchor(0, 65, 2);
        host.ticks(1);
        host.frame();
        assertNull(passes().get(0).scissor(), "a region covering most of the screen turns scissoring off");

        // At yaw 0 the camera looks toward +Z, so +X lies on the screen's left.
        assertTrue(scissorCenterRightOfMiddle(3) < 0, "an anchor at +X gets its region on the left half");
        assertTrue(scissorCenterRightOfMiddle(-3) > 0, "an anchor at -X gets its region on the right half");
    }

    /** Joins a new world whose one anchor, 8 blocks ahead, is found by a scan. */
    private static void placeOnlyAnchorAhead(int x) {
        host.joinNewWorld();
        host.anchor(x, 65, 8);
        // No frame is drawn here; callers render or query rectangles as they need.
        host.ticks(1);
    }

    private static int scissorCenterRightOfMiddle(int anchorX) {
        placeOnlyAnchorAhead(anchorX);
        host.frame();
        class_286.Draw pass = passes().get(0);
        // Box center x minus half the target width: negative left of the middle, positive right of
        // it.
        return pass.scissor()[0] + pass.scissor()[2] / 2 - pass.target().field_1482 / 2;
    }

    @Test
    void bloomRectsBoundTheCachedAnchorsOnTheTarget() {
        host.anchor(0, 65, 8);
        host.anchor(0, 65, -8);
        host.ticks(1);
        // Rectangles come from the cached anchors for a 1920×1080 target, without drawing a frame.
        List<AnchorGlowRuntime.BloomRect> rects = AnchorGlowRuntime.anchorBloomRects(1920, 1080);
        assertEquals(1, rects.size(), "the anchor behind the camera has no rectangle");
        AnchorGlowRuntime.BloomRect rect = rects.get(0);
        // The anchor straight ahead gets a rectangle around the center (960, 540), under 400 on
        // each side.
        assertTrue(rect.x() < 960 && rect.x() + rect.width() > 960 && rect.y() < 540 && rect.y() + rect.height() > 540);
        assertTrue(rect.width() < 400 && rect.height() < 400);
        // A zero-width target gives no rectangles.
        assertTrue(AnchorGlowRuntime.anchorBloomRects(0, 1080).isEmpty());

        // At yaw 0 the camera looks toward +Z, so +X lies on the screen's left.
        placeOnlyAnchorAhead(3);
        AnchorGlowRuntime.BloomRect east = AnchorGlowRuntime.anchorBloomRects(1920, 1080).get(0);
        assertTrue(east.x() + east.width() < 960, "an anchor at +X gets its rectangle on the left half");
        placeOnlyAnchorAhead(-3);
        assertTrue(AnchorGlowRuntime.anchorBloomRects(1920, 1080).get(0).x() > 960, "an anchor at -X gets its rectangle on the right half");
    }
}
