/*
 * Checks the layer that makes anchors glow: how many faces it draws, which program and target it
 * uses, and the color uniforms it uploads from the active preset's rules. Every test joins a new
 * world, keeps only on-screen anchors and activates the "Good Vulkan" preset. It then places
 * anchors, runs one tick to fill the anchor cache, and renders one frame whose recorded draws
 * layerDraws picks out by layer name. Two rule lists with the same content are expected to map to
 * one cached layer object.
 */
package me.elroto.anchorglow.render;

import static me.elroto.anchorglow.GameHost.activate;
import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.GameHost.layerDraws;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.config.AnchorGlowPreset;

import net.minecraft.class_286;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 5: after entities are drawn, the anchors glow in the active preset's colors. */
class GlowRenderTest extends GameTest {

    @BeforeEach
    void freshWorld() {
        host.joinNewWorld();
        // Both settings are written for every test, so a value changed by an earlier test, such as
        // renderOnlyVisibleAnchors switched off below, does not carry over.
        config().renderOnlyVisibleAnchors = true;
        config().activePresetName = "Good Vulkan";
    }

    /**
     * Fails unless the frame recorded exactly one draw for the visible glow layer, then returns
     * it; a test that expects no glow checks layerDraws directly instead.
     */
    private static class_286.Draw glow() {
        List<class_286.Draw> glows = layerDraws("anchorglow_anchor_visible_");
        assertEquals(1, glows.size());
        return glows.get(0);
    }

    @Test
    void glowLayerDrawsTheAnchorsOnScreenWithThePresetColors() {
        // There are three anchors, but the camera starts facing +z, so the one at z -6 is behind
        // it and only two count: 2 anchors × 6 faces × 4 vertices = 48.
        host.anchor(1, 64, 5);
        host.anchor(-2, 65, 7);
        host.anchor(0, 64, -6);
        host.ticks(1);
        host.frame();
        class_286.Draw glow = glow();
        assertEquals("anchorglow:anchorglow_anchor_glow", glow.program());
        assertEquals(2 * 6 * 4, glow.vertices(), "six faces of each anchor on screen");
        // The glow must go into the very target that method_1522 returns, compared by identity.
        assertSame(host.client.method_1522(), glow.target());
        assertEquals(List.of(1), glow.uniforms().get("AnchorGlowVisible"));
        assertEquals(List.of(5), glow.uniforms().get("AnchorGlowColorCount"));
        // Each color slot packs red, green and blue as byte/255 plus a fourth per-rule value,
        // which is the rule constructor's third argument in the third test below; strength goes to
        // the matching AnchorGlowStrength uniform.
        assertEquals(List.of(0x95 / 255f, 0x17 / 255f, 1f, 22f), glow.uniforms().get("AnchorGlowColor0"));
        assertEquals(List.of(100f), glow.uniforms().get("AnchorGlowStrength0"));
    }

    @Test
    void anAnchorLeavingTheScreenGlowsEightMoreFramesUnlessEveryAnchorIsDrawn() {
        // The anchor starts on screen and look(0, 180) turns the camera away. Frames one to eight
        // after the turn still draw its 24 vertices, and only the ninth draws no visible layer.
        host.anchor(0, 64, 6);
        host.ticks(1);
        host.frame();
        host.look(0.0F, 180.0F);
        for (int frame = 0; frame < 8; frame++) {
            host.frame();
            assertEquals(24, glow().vertices());
        }
        host.frame();
        assertTrue(layerDraws("anchorglow_anchor_visible_").isEmpty());
        // Once every anchor is drawn, the off-screen anchor comes back on the very next frame.
        config().renderOnlyVisibleAnchors = false;
        host.frame();
        assertEquals(24, glow().vertices());
    }

    @Test
    void layersTakeAtMost24QualifyingRulesAndEqualRuleSetsShareOneLayer() {
        // Only the 30 "c" rules qualify for the glow: "off" has its enable flag false, "no
        // strength" has strength 0, and "bloom only" has natural glow turned off. Of those 30,
        // just c0 to c23 fit, so the count is 24 and slot 0 is c0: 0x100000 gives (0x10/255, 0, 0,
        // 20).
        List<AnchorGlowColorRule> rules = new ArrayList<>();
        rules.add(new AnchorGlowColorRule("off", 0x010101, 20, 100, false));
        rules.add(new AnchorGlowColorRule("no strength", 0x020202, 20, 0, true));
        AnchorGlowColorRule bloomOnly = new AnchorGlowColorRule("bloom only", 0x030303, 20, 100, true);
        bloomOnly.naturalGlowEnabled = false;
        rules.add(bloomOnly);
        for (int i = 0; i < 30; i++) rules.add(new AnchorGlowColorRule("c" + i, 0x100000 + i, 20, 100, true));
        activate("Many", rules);
        host.anchor(0, 64, 6);
        host.ticks(1);
        host.frame();
        assertEquals(List.of(24), glow().uniforms().get("AnchorGlowColorCount"));
        assertEquals(List.of(0x10 / 255f, 0f, 0f, 20f), glow().uniforms().get("AnchorGlowColor0"));
        // The bloom layer also admits "bloom only", which comes first in the list. Its slots are
        // therefore "bloom only" plus c0 to c22, still 24, with slot 0 holding 0x030303.
        class_286.Draw bloom = layerDraws("anchorglow_anchor_bloom_").get(0);
        assertEquals(List.of(24), bloom.uniforms().get("AnchorGlowColorCount"));
        assertEquals(List.of(3 / 255f, 3 / 255f, 3 / 255f, 20f), bloom.uniforms().get("AnchorGlowColor0"));
        var layer = AnchorGlowRenderLayers.visible();

        // A new preset built from the same rules, under other names, must give back the same layer
        // object, so layers are shared by rule content.
        activate("Many again", new AnchorGlowPreset("copy", rules).colors);
        assertSame(layer, AnchorGlowRenderLayers.visible());
    }
}
