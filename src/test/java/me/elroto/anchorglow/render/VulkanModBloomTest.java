/*
 * Checks, with VulkanMod loaded, when the bloom passes run again after a window event and which
 * anchor faces the bloom layer draws. A single anchor at (0, 65, 8) is placed once for the whole
 * class, so tests share the world and config and each test puts back what it changes. A frame
 * counts as bloomed when passes() is not empty after it.
 */
package me.elroto.anchorglow.render;

import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.GameHost.layerDraws;
import static me.elroto.anchorglow.GameHost.passes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.vulkanmod.vulkan.Renderer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 7 with VulkanMod present (this class runs with the stand-in VulkanMod on the class path). */
class VulkanModBloomTest extends GameTest {
    @BeforeAll
    static void placeAnAnchor() {
        host.anchor(0, 65, 8);
        host.ticks(1);
        host.frame();
    }

    /**
     * Returns the number of the first frame, counting from 1, that records bloom passes, or -1
     * after 100 frames without them; the cap keeps a pause that never ends from looping forever.
     */
    private static int framesUntilBloomDrawsAgain() {
        for (int frame = 1; frame <= 100; frame++) {
            host.frame();
            if (!passes().isEmpty()) return frame;
        }
        return -1;
    }

    @Test
    void focusAndResolutionChangesAndSwapchainRecreationPauseBloomFor40Frames() {
        // Fails early when no mod with the id vulkanmod was found on the class path.
        assertTrue(FabricLoader.getInstance().isModLoaded("vulkanmod"));
        host.frame();
        assertFalse(passes().isEmpty());
        // After each of method_15995(false), a swap chain recreation and method_15993, bloom is
        // absent for 39 frames and back on the 40th.
        host.client.method_15995(false);
        assertEquals(40, framesUntilBloomDrawsAgain());
        Renderer.getInstance().recreateSwapChain();
        assertEquals(40, framesUntilBloomDrawsAgain());
        host.client.method_15993();
        assertEquals(40, framesUntilBloomDrawsAgain(), "a resolution change, such as a new GUI scale");
    }

    @Test
    void aMinimizedWindowKeepsBloomPausedUntilItIsRestored() {
        // A 0 by 0 window followed by method_15993 holds bloom off through all 100 frames.
        // Resizing back to WIDTH by HEIGHT and calling method_15993 again restarts the usual
        // 40-frame count.
        host.client.method_22683().resize(0, 0);
        host.client.method_15993();
        assertEquals(-1, framesUntilBloomDrawsAgain());
        host.client.method_22683().resize(GameHost.WIDTH, GameHost.HEIGHT);
        host.client.method_15993();
        assertEquals(40, framesUntilBloomDrawsAgain());
    }

    @Test
    void bloomLayerDrawsOnlyFacesTurnedToTheCameraAndNotHiddenByABlock() {
        host.frame();
        assertEquals(24, layerDraws("anchorglow_anchor_visible_").get(0).vertices());
        // The visible layer draws all 6 faces (24 vertices), but the bloom layer draws only the 2
        // faces the camera sees, north and top: 2 × 4 = 8. A block put at (0, 65, 7), on the north
        // side, leaves just the top face, which is 4 vertices.
        assertEquals(2 * 4, layerDraws("anchorglow_anchor_bloom_").get(0).vertices(), "the north and top faces");
        class_2338 front = new class_2338(0, 65, 7);
        host.world.setBlockState(front, class_2246.field_10340.method_9564());
        host.frame();
        assertEquals(4, layerDraws("anchorglow_anchor_bloom_").get(0).vertices());
        // The block is cleared so the other tests, which share this world, see the north face
        // again.
        host.clear(front);
    }

    @Test
    void theCompiledPassKeepsWhatMatchesTheScene() {
        // The setting is switched back off before the asserts so it does not leak into other
        // tests. passes() still describes the frame drawn while it was on, which must use the old
        // visible-mask program and sample the scene.
        config().optimizeThickness = true;
        host.frame();
        config().optimizeThickness = false;
        assertEquals("anchorglow:anchorglow_bloom_visible_mask_old", passes().get(0).program());
        assertTrue(passes().get(0).samplers().containsKey("SceneSampler"));
    }
}
