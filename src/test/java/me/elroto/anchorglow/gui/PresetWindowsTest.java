/*
 * Works the Presets and Pack Binding editor windows by typing into the name field and clicking
 * buttons found beside a row's text, then checks the presets, default and active names, pack
 * bindings and preset files on disk. Each test starts from EditorWindows.reset, which closes every
 * window, and opens only the windows it needs.
 */
package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.gui.EditorWindows.clickBeside;
import static me.elroto.anchorglow.gui.EditorWindows.open;
import static me.elroto.anchorglow.gui.EditorWindows.replaceFieldText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowPreset;
import me.elroto.anchorglow.config.AnchorGlowWindowState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: the Presets and Pack Binding windows. */
class PresetWindowsTest extends GameTest {

    @BeforeEach
    void closeAllWindows() {
        EditorWindows.reset();
    }

    @Test
    void presetsWindowSavesSetsTheDefaultLoadsAndDeletesButKeepsTheLastPreset() throws Exception {
        // A window top at screen y 20 puts its body, and the name field at the body's top, at y
        // 46.
        open(host, "presets", 20, 500);
        replaceFieldText(host, 46, "Evening");
        host.clickText("Save As");
        assertEquals("Evening", config().activePresetName);
        // The saved file is named from the preset name in lower case.
        assertTrue(Files.exists(host.presetDir().resolve("evening.txt")));
        host.clickText("Set Default");
        assertEquals("Evening", config().defaultPresetName);
        clickBeside(host, "Load", "Good Vulkan");
        assertEquals("Good Vulkan", config().activePresetName);
        clickBeside(host, "Del", "Evening");
        assertNull(config().findPreset("Evening"));
        assertFalse(Files.exists(host.presetDir().resolve("evening.txt")));
        // Deleting the default preset moves the default to the first remaining preset.
        assertEquals(config().presets.get(0).name, config().defaultPresetName);

        // With only "Good Vulkan" left, its Del is the delete of the last preset, which is
        // refused.
        config().presets.removeIf(preset -> !preset.name.equals("Good Vulkan"));
        clickBeside(host, "Del", "Good Vulkan");
        assertEquals(1, config().presets.size(), "the last preset stays");
    }

    @Test
    void packBindingWindowBindsTheSelectedPackToTheNextLoadedPresetAndUnbindsIt() {
        config().presets.add(new AnchorGlowPreset("Night", AnchorGlowPreset.defaultColors()));
        config().packBindings.clear();
        // The enabled pack id has upper-case letters; the binding stores it lower-cased.
        host.client.setEnabledPacks(List.of("vanilla", "file/Night_Pack.zip"));
        // Presets window at screen y 240, below the 200-high Pack Binding window from y 20, so
        // rows of both can be clicked.
        config().windows.put("presets", new AnchorGlowWindowState(-490, 232, 460, 260, true, false, false));
        open(host, "pack_binding", 20, 200);
        // Select on the unbound pack starts a wait that the next Load in the Presets window
        // completes.
        clickBeside(host, "Select", "ON night pack -> unbound");
        host.frame();
        assertTrue(host.shows("Waiting: load preset for night pack"));
        clickBeside(host, "Load", "Night");
        assertEquals("file/night_pack.zip", config().packBindings.get(0).packId);
        assertEquals("Night", config().packBindings.get(0).presetName);
        // The row now names the bound preset, and its Del removes the binding.
        clickBeside(host, "Del", "ON night pack -> Night");
        assertTrue(config().packBindings.isEmpty());
    }
}
