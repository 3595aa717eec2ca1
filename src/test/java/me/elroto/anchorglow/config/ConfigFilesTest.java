/*
 * Checks the config file and preset files on disk inside the shared game directory that GameTest
 * starts once for the class. The first-run test has @Order(1), so it sees the directory exactly as
 * the start left it. Methods without @Order run after it. Later tests rewrite the config and add
 * or remove preset files, so they share and change that state.
 */
package me.elroto.anchorglow.config;

import static me.elroto.anchorglow.GameHost.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.Gson;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 2: the config and the presets on disk. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigFilesTest extends GameTest {

    /**
     * Builds the JSON of a one-rule preset, a rule "c" with the given color, threshold 20,
     * strength 100 and enabled. Tests write it into preset files.
     */
    private static String preset(String name, int color) {
        return new Gson().toJson(new AnchorGlowPreset(name, List.of(new AnchorGlowColorRule("c", color, 20, 100, true))));
    }

    @Test
    @Order(1)
    void firstRunInstallsTheBundledPresetsAndWritesTheConfig() throws Exception {
        // The bundled preset's file name comes from its cleaned name: "Good Vulkan" becomes
        // good_vulkan.txt.
        Path goodVulkan = host.presetDir().resolve("good_vulkan.txt");
        AnchorGlowPreset installed = new Gson().fromJson(Files.readString(goodVulkan), AnchorGlowPreset.class);
        assertEquals("Good Vulkan", installed.name);
        assertEquals(AnchorGlowPreset.defaultColors().size(), installed.colors.size());
        assertEquals(0x930AFF, installed.colors.get(2).color);
        AnchorGlowConfig written = new Gson().fromJson(Files.readString(host.configFile()), AnchorGlowConfig.class);
        assertEquals("Good Vulkan", written.activePresetName);
        assertEquals("Good Vulkan", written.defaultPresetName);
        assertEquals(List.of("Good Vulkan"), written.presets.stream().map(preset -> preset.name).toList());
        // The placeholder file is written only when the bundled presets fail to load, so it must
        // be absent here.
        assertFalse(Files.exists(host.presetDir().resolve("default_anchor.txt")), "no placeholder preset when the bundled ones load");
    }

    @Test
    void olderFileIsMigratedClampedAndWrittenBack() throws Exception {
        // A version 6 file with out-of-range values. Loading raises the version to 14, clamps
        // bloomIntensity from 999 to 300, brings the rule's thickness of 40 to 100, and writes
        // everything back.
        Files.writeString(host.configFile(), """
                {"configVersion": 6, "bloomIntensity": 999, "activePresetName": "Old",
                 "presets": [{"name": "Old", "colors": [{"name": "c", "color": 255, "threshold": 20, "strength": 50,
                   "enabled": true, "bloomThickness": 40}]}]}
                """);
        AnchorGlowConfigManager.load();
        assertEquals(300, config().bloomIntensity);
        assertEquals(100, config().findPreset("Old").colors.get(0).bloomThickness);
        String written = Files.readString(host.configFile());
        assertTrue(written.contains("\"configVersion\": 14") && written.contains("\"bloomIntensity\": 300"));
        assertTrue(Files.exists(host.presetDir().resolve("old.txt")), "the active preset gets its own file");
    }

    @Test
    void brokenFileIsReplacedByDefaults() throws Exception {
        // The in-memory value is set to 5 first, so the test shows that a parse failure replaces
        // the config with defaults rather than keeping what was loaded before. The default is 110.
        config().bloomIntensity = 5;
        Files.writeString(host.configFile(), "{ \"bloomIntensity\": ");
        AnchorGlowConfigManager.load();
        assertEquals(new AnchorGlowConfig().bloomIntensity, config().bloomIntensity);
        assertEquals(110, new Gson().fromJson(Files.readString(host.configFile()), AnchorGlowConfig.class).bloomIntensity);
    }

    @Test
    void presetFileNamesComeFromTheCleanedName() {
        // Cleaning lowercases the name, drops punctuation and turns each run of spaces into one
        // underscore, so "My  Preset!" becomes my_preset. "!!!" cleans to nothing and falls back
        // to anchor_glow_preset. Deleting "MY_PRESET" cleans to the same file name.
        AnchorGlowConfigManager.savePresetFile(new AnchorGlowPreset("My  Preset!", List.of()));
        assertTrue(Files.exists(host.presetDir().resolve("my_preset.txt")));
        AnchorGlowConfigManager.savePresetFile(new AnchorGlowPreset("!!!", List.of()));
        assertTrue(Files.exists(host.presetDir().resolve("anchor_glow_preset.txt")));
        AnchorGlowConfigManager.deletePresetFile("MY_PRESET");
        assertFalse(Files.exists(host.presetDir().resolve("my_preset.txt")));
    }

    @Test
    void syncMergesPresetFilesByNameWithTheLaterFileWinning() throws Exception {
        // Both files hold a preset named "shared" in different case, and only one merged preset
        // results. B_second.json wins, so files are read in case-insensitive name order, with
        // "a_first" before "B_second". Plain String order would put 'B' first and let the red file
        // win. Only .json and .txt files are read; notes.md is ignored.
        Files.writeString(host.presetDir().resolve("B_second.json"), preset("shared", 0x0000FF));
        Files.writeString(host.presetDir().resolve("a_first.txt"), preset("Shared", 0xFF0000));
        Files.writeString(host.presetDir().resolve("notes.md"), preset("Ignored", 0x00FF00));
        AnchorGlowConfigManager.syncPresetFilesForEditorOpen();
        AnchorGlowPreset shared = config().findPreset("Shared");
        assertEquals(1, config().presets.stream().filter(preset -> preset.name.equalsIgnoreCase("shared")).count());
        assertEquals(0x0000FF, shared.colors.get(0).color);
        assertEquals(null, config().findPreset("Ignored"));

        // A second sync keeps the existing preset object rather than replacing it, so code holding
        // a reference stays current.
        AnchorGlowConfigManager.syncPresetFilesForEditorOpen();
        assertTrue(shared == config().findPreset("Shared"), "an existing preset keeps its object");
    }

    @Test
    void loadingForTheEditorPrefersTheUserFileAndTakesItsName() throws Exception {
        // A user file with the bundled file's name is preferred over the bundled preset, and the
        // editor takes the name written inside it, "GOOD VULKAN".
        Path userFile = host.presetDir().resolve("good_vulkan.txt");
        Files.writeString(userFile, preset("GOOD VULKAN", 0x123456));
        AnchorGlowConfigManager.loadPresetForEditor("Good Vulkan");
        assertEquals("GOOD VULKAN", config().activePresetName);
        assertEquals(List.of(0x123456), config().activePreset().colors.stream().map(rule -> rule.color).toList());

        Files.delete(userFile);
        AnchorGlowConfigManager.loadPresetForEditor("Good Vulkan");
        assertEquals("Good Vulkan", config().activePresetName, "without a user file the bundled preset loads");
        assertEquals(0x9517FF, config().activePreset().colors.get(0).color);
    }
}
