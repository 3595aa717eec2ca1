/*
 * Checks how the active preset follows bindings from enabled resource pack ids to preset names,
 * and what activePackKey reports. The presets "Night" and "Day" are added once for the class, and
 * "Good Vulkan" becomes the default. Each step changes the config or the packs, then waits out the
 * one-second throttle before a single tick. Pack ids match regardless of case, and the built-in
 * packs "vanilla" and "fabric" take no part.
 */
package me.elroto.anchorglow.runtime;

import static me.elroto.anchorglow.GameHost.config;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowPackBinding;
import me.elroto.anchorglow.config.AnchorGlowPreset;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4: the active preset follows the enabled packs' bindings. */
class PackBindingTest extends GameTest {
    @BeforeAll
    static void addPresets() {
        config().presets.add(new AnchorGlowPreset("Night", AnchorGlowPreset.defaultColors()));
        config().presets.add(new AnchorGlowPreset("Day", AnchorGlowPreset.defaultColors()));
        config().defaultPresetName = "Good Vulkan";
    }

    /** The preset follows the packs at most once a second of wall-clock time. */
    private static void tickAfterASecond() throws InterruptedException {
        // 1001 ms is just past the one-second throttle, so this tick gets to follow the packs.
        Thread.sleep(1001);
        host.ticks(1);
    }

    @Test
    void presetFollowsTheBoundPackNotWhileTheEditorIsOpenAndFallsBackToTheDefault() throws InterruptedException {
        // The binding is in lower case while the enabled pack id is mixed case, and it still
        // matches; activePackKey then reports the lower-case id.
        config().packBindings = new java.util.ArrayList<>(List.of(new AnchorGlowPackBinding("file/night_pack.zip", "Night")));
        host.client.setEnabledPacks(List.of("vanilla", "fabric", "file/Night_Pack.zip"));
        tickAfterASecond();
        assertEquals("Night", config().activePresetName);
        assertEquals("file/night_pack.zip", AnchorGlowRuntime.activePackKey());

        // While the editor is open, its choice of "Day" is not overwritten by the bound "Night".
        host.openEditor();
        config().activePresetName = "Day";
        tickAfterASecond();
        assertEquals("Day", config().activePresetName, "the editor's choice is kept while it is open");

        host.client.method_1507(null);
        config().packBindings.clear();
        // After method_1507(null), with no bindings left, an active name that has no preset falls
        // back to defaultPresetName. The pack key still lists the enabled user pack.
        config().activePresetName = "Gone";
        tickAfterASecond();
        assertEquals("Good Vulkan", config().activePresetName);
        assertEquals("file/night_pack.zip", AnchorGlowRuntime.activePackKey());
    }

    @Test
    void firstMatchingBindingWinsOnlyForUserPacksAndOnlyWhenItsPresetExists() throws InterruptedException {
        config().activePresetName = "Day";
        // Bindings are tried in list order, not pack order. "vanilla" is skipped as a built-in
        // pack, so "file/b.zip" wins, but its preset "Missing" does not exist. The active "Day"
        // then stays, with no fall-through to the A binding or to the default.
        config().packBindings = new java.util.ArrayList<>(List.of(
                new AnchorGlowPackBinding("vanilla", "Night"),
                new AnchorGlowPackBinding("file/b.zip", "Missing"),
                new AnchorGlowPackBinding("FILE/A.ZIP", "Night")));
        host.client.setEnabledPacks(List.of("vanilla", "file/a.zip", "file/b.zip"));
        tickAfterASecond();
        assertEquals("Day", config().activePresetName);
        // The key joins the enabled user packs with ", ", and the test compares them as a set, so
        // their order is free.
        assertEquals(java.util.Set.of("file/a.zip", "file/b.zip"), java.util.Set.of(AnchorGlowRuntime.activePackKey().split(", ")));

        // Removing the "Missing" binding lets "FILE/A.ZIP" match "file/a.zip" despite the case,
        // which switches the preset to "Night".
        config().packBindings.remove(1);
        tickAfterASecond();
        assertEquals("Night", config().activePresetName);
    }
}
