/*
 * Starts a game in its own fresh directory and checks, one after another, each hook the client
 * entrypoint registers. It covers shader loading, the config written on start, the tick scan, the
 * scan requested by block use, the bloom frame hooks, the visible-anchor layer, saving on stop,
 * and the Mod Menu screen factory. The steps share one host and build on each other, so their
 * order matters.
 */
package me.elroto.anchorglow;

import static me.elroto.anchorglow.GameHost.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.terraformersmc.modmenu.api.ModMenuApi;

import me.elroto.anchorglow.gui.AnchorGlowScreen;
import me.elroto.anchorglow.render.AnchorGlowBloomPostProcessor;
import me.elroto.anchorglow.render.AnchorGlowShaders;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

/** Job 1: the game starts the mod through its fabric.mod.json entrypoints. */
class LoadTest {
    @Test
    void clientEntrypointRegistersEveryHookAndModMenuGetsTheConfigScreen() throws Exception {
        // The test does not extend GameTest, so it starts its own game here.
        GameHost host = GameHost.start();
        // A non-null result only shows that this shader was loaded when the entrypoint ran; the
        // arguments are passed as given.
        assertNotNull(AnchorGlowShaders.prepareAnchorShader(0, null, null, null, true));
        assertNotNull(AnchorGlowShaders.bloomBlurShader());
        assertNotNull(AnchorGlowShaders.bloomCompositeShader());
        assertNotNull(AnchorGlowShaders.bloomMaskShader());
        assertNotNull(AnchorGlowShaders.bloomDirectMaskShader());
        assertNotNull(AnchorGlowShaders.bloomVisibleMaskShader());
        assertTrue(Files.exists(host.configFile()), "the config is loaded and written back");

        // One anchor 4 blocks ahead of the player; a single tick is enough for the scan to count
        // it.
        host.anchor(2, 64, 4);
        host.ticks(1);
        assertEquals(1, AnchorGlowRuntime.anchorsNearby(), "the tick scans for anchors");

        // A new anchor is found at once only because the block use asks for a scan.
        class_2338 placed = host.anchor(-2, 64, 4);
        host.client.interactBlock(placed);
        host.ticks(1);
        assertEquals(2, AnchorGlowRuntime.anchorsNearby(), "the block use asks for a fast scan");

        // The index is read before the frame so the test can show that one frame advances it by
        // exactly one.
        int frame = AnchorGlowBloomPostProcessor.currentFrameIndex();
        host.frame();
        assertEquals(frame + 1, AnchorGlowBloomPostProcessor.currentFrameIndex(), "the bloom frame hooks run");
        assertTrue(GameHost.draws().stream().anyMatch(draw -> draw.layer() != null && draw.layer().startsWith("anchorglow_anchor_visible")),
                "the world renderer draws after entities");

        // The value changes only in memory; it reaches the file solely through the save that
        // stopping the client performs. The check expects pretty-printed JSON with a space after
        // the colon.
        config().bloomIntensity = 222;
        host.client.method_1490();
        assertTrue(Files.readString(host.configFile()).contains("\"bloomIntensity\": 222"), "stopping saves the config");

        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        assertInstanceOf(AnchorGlowScreen.class, modMenu.getModConfigScreenFactory().create(null));
    }
}
