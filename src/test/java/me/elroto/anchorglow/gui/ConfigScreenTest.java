/*
 * Drives the settings screen that the mod's Mod Menu entrypoint builds, clicking its buttons,
 * panel and slider through the shared game host and checking the config, the saved file and which
 * screen is current afterward. Before each test the screen is created over a fresh parent screen
 * and one frame is drawn, so text lookups find the buttons where they were laid out. The tests
 * share one config object, so they set the fields their clicks depend on before acting.
 */
package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.terraformersmc.modmenu.api.ModMenuApi;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowPackBinding;
import me.elroto.anchorglow.config.AnchorGlowPreset;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 8: the config screen Mod Menu opens. */
class ConfigScreenTest extends GameTest {
    /**
     * Fill colors by which host.fill finds the scale slider's track and the info panel's resize
     * grip among the drawn rectangles.
     */
    private static final int SCALE_TRACK = 0x55242A34;
    private static final int INFO_GRIP = 0x554D5565;
    /**
     * Static so the Done test can check that the screen goes back to exactly this instance.
     */
    private static class_437 parent;

    @BeforeEach
    void openFromModMenu() {
        // An empty anonymous screen titled "Mods" is the parent the config screen should return
        // to.
        parent = new class_437(class_2561.method_43470("Mods")) {
        };
        // get(0) takes the first registered modmenu entrypoint and throws if there is none, so a
        // missing entrypoint fails at setup.
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        host.client.method_1507(modMenu.getModConfigScreenFactory().create(parent));
        // One frame lays out the screen so the clicks below can find its labels.
        host.frame();
    }

    @Test
    void togglesSaveAndDoneReturnsToTheParentScreen() throws Exception {
        // Known starting values fix the labels the clicks look for, "Enabled: ON" and "Editor
        // Mode: OFF".
        config().enabled = true;
        config().editorMode = false;
        config().editorOverlayEnabled = false;
        host.clickText("Enabled: ON");
        assertFalse(config().enabled);
        host.clickText("Editor Mode: OFF");
        assertTrue(config().editorMode && config().editorOverlayEnabled, "editor mode turns the overlay on");
        host.clickText("Done");
        assertSame(parent, host.client.field_1755);
        // Done also writes the config, so the JSON on disk already holds the toggled value.
        assertTrue(Files.readString(host.configFile()).contains("\"enabled\": false"));
    }

    @Test
    void openEditorOpensTheChatScreenWithTheEditor() {
        config().editorMode = false;
        // Open Editor turns editor mode on and replaces the config screen with the chat screen;
        // the editor title only appears after one more frame.
        host.clickText("Open Editor");
        assertInstanceOf(class_408.class, host.client.field_1755);
        assertTrue(config().editorMode);
        host.frame();
        assertTrue(host.shows("Anchor Glow Editor"));
    }

    @Test
    void resetAllSettingsKeepsThePresetsAndPackBindings() {
        // Reset must restore the plain setting (7 back to 110) and keep the added preset and
        // binding, yet switch the active preset from "Mine" to "Good Vulkan".
        config().bloomIntensity = 7;
        config().presets.add(new AnchorGlowPreset("Mine", AnchorGlowPreset.defaultColors()));
        config().packBindings.add(new AnchorGlowPackBinding("file/a.zip", "Mine"));
        config().activePresetName = "Mine";
        host.clickText("Reset All Settings");
        assertEquals(110, config().bloomIntensity);
        assertNotNull(config().findPreset("Mine"));
        assertEquals("file/a.zip", config().packBindings.get(0).packId);
        assertEquals("Good Vulkan", config().activePresetName);
    }

    @Test
    void infoPanelScrollsAndWidensFromItsGrip() {
        host.clickText("?");
        host.frame();
        class_332.Drawn line = host.text("Turn Editor Mode on, then");
        // A scroll of -1.0 over the panel text moves it up by 18 × 0.94, about 16.92 units.
        host.scroll(line.x1(), line.y1(), -1.0);
        host.frame();
        assertEquals(line.y1() - 18 * 0.94F, host.text("Turn Editor Mode on, then").y1(), 0.01F);

        class_332.Drawn grip = host.fill(INFO_GRIP);
        float titleX = host.text("Editor Info").x1();
        // Pressing the grip and moving 20 units right widens the panel, moving its title.
        host.press(grip.centerX(), grip.centerY());
        host.moveMouse(grip.centerX() + 20, grip.centerY());
        host.frame();
        float widenedX = host.text("Editor Info").x1();
        // Repeating the same mouse position must not widen again, so the width follows where the
        // mouse is, not a delta added each frame.
        host.moveMouse(grip.centerX() + 20, grip.centerY());
        host.frame();
        assertEquals(widenedX, host.text("Editor Info").x1(), "the width holds while the mouse does");
        // A 300 unit move and a release leave the title left of where it stood before any drag.
        host.moveMouse(grip.centerX() + 300, grip.centerY());
        host.release();
        host.frame();
        assertTrue(host.text("Editor Info").x1() < titleX, "the panel widens to the left of its right edge");
        // With the panel still open, the reset click lands on the panel, so 7 stays.
        config().bloomIntensity = 7;
        host.clickText("Reset All Settings");
        assertEquals(7, config().bloomIntensity, "the open panel covers the button beneath it");
        host.clickText("X");
        host.frame();
        assertFalse(host.shows("Editor Info"));
    }

    @Test
    void scaleSliderRunsFrom60To160PercentAndScalesThePanel() {
        float titleX = host.text("Anchor Glow").x1();
        class_332.Drawn track = host.fill(SCALE_TRACK);
        // Pressing 5 × 0.94 units below the track's top sets the maximum 160 at once, before any
        // release.
        host.press(track.centerX(), track.y1() + 5 * 0.94F);
        assertEquals(160, config().menuScalePercent);
        host.frame();
        // Dragging to the last row of the GUI-scaled screen, below the track's end, clamps to the
        // minimum 60.
        host.moveMouse(track.centerX(), GameHost.HEIGHT / GameHost.GUI_SCALE - 1);
        host.release();
        assertEquals(60, config().menuScalePercent);
        host.frame();
        assertTrue(host.text("Anchor Glow").x1() > titleX, "a smaller panel sits further right");
    }
}
