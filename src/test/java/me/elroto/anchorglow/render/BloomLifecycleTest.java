/*
 * Follows the bloom post-processor's render target through frames, anchor removal, disconnecting,
 * world changes and client shutdown, checking when the target is deleted and how the frame index
 * moves. Every test joins a new world and renders one anchor first to get a live target. Stopping
 * the client has the highest order so it runs after the others, since it ends bloom for the rest
 * of the game.
 */
package me.elroto.anchorglow.render;

import static me.elroto.anchorglow.GameHost.layerDraws;
import static me.elroto.anchorglow.GameHost.passes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;

import net.minecraft.class_276;
import net.minecraft.class_2338;
import net.minecraft.class_434;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 7: the bloom post-processor's frames and buffers follow the game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BloomLifecycleTest extends GameTest {

    @BeforeEach
    void freshWorld() {
        host.joinNewWorld();
    }

    /** Renders a frame with one anchor ahead and returns the bloom target it was drawn into. */
    private static class_276 bloomTarget() {
        // A tick's scan finds the anchor, and the frame then draws it into the bloom layer.
        host.anchor(0, 65, 8);
        host.ticks(1);
        host.frame();
        return layerDraws("anchorglow_anchor_bloom_").get(0).target();
    }

    @Test
    void eachFrameBeginsBloomOnceAndDisconnectingClosesItsBuffers() {
        class_276 target = bloomTarget();
        int frame = AnchorGlowBloomPostProcessor.currentFrameIndex();
        host.frame();
        host.frame();
        // Two frames advance the index by exactly 2, one bloom start per frame.
        assertEquals(frame + 2, AnchorGlowBloomPostProcessor.currentFrameIndex());
        assertFalse(target.isDeleted());
        host.client.method_18099();
        assertTrue(target.isDeleted());
    }

    @Test
    void buffersAreDeletedAtTheFrameAfterTheLastAnchorIsGone() {
        class_276 target = bloomTarget();
        // A tick alone leaves the target alive; deletion waits for the next frame.
        host.clear(new class_2338(0, 65, 8));
        host.ticks(1);
        assertFalse(target.isDeleted());
        host.frame();
        assertTrue(target.isDeleted());
    }

    @Test
    void onlyJoiningNoWorldClosesBloom() {
        class_276 target = bloomTarget();
        // Switching to another world keeps the target; only a null world deletes it.
        host.client.method_1481(host.world, class_434.class_9678.OTHER);
        assertFalse(target.isDeleted());
        host.client.method_1481(null, class_434.class_9678.OTHER);
        assertTrue(target.isDeleted());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void stoppingTheClientEndsBloomForGood() {
        class_276 target = bloomTarget();
        host.client.method_1490();
        assertTrue(target.isDeleted());
        int frame = AnchorGlowBloomPostProcessor.currentFrameIndex();
        // After the stop, a frame neither advances the index nor records any bloom pass.
        host.frame();
        assertEquals(frame, AnchorGlowBloomPostProcessor.currentFrameIndex());
        assertTrue(passes().isEmpty());
    }
}
