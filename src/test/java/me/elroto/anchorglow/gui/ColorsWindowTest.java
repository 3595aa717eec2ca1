/*
 * Checks the Colors window against a "Test" preset of three rules, with all editor windows reset
 * before each test. The test searches the list by hex and by name, adds a rule, toggles switches
 * on a row and on the selected rule, drags sliders and deletes a row. It then reads the live rule
 * list to confirm each change.
 */
package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.activate;
import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.gui.EditorWindows.BODY_X;
import static me.elroto.anchorglow.gui.EditorWindows.clickBeside;
import static me.elroto.anchorglow.gui.EditorWindows.open;
import static me.elroto.anchorglow.gui.EditorWindows.replaceFieldText;
import static me.elroto.anchorglow.gui.EditorWindows.slide;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowColorRule;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: the Colors window. */
class ColorsWindowTest extends GameTest {

    @BeforeEach
    void closeAllWindows() {
        EditorWindows.reset();
    }

    /** Whether the color list shows a row for the rule; the selected rule's name is also drawn below the list. */
    private static boolean rowShown(String name) {
        // List rows draw their names at BODY_X + 28. That position separates a row from the
        // selected rule's name, which is drawn below the list.
        return host.texts(name).stream().anyMatch(text -> text.x1() == BODY_X + 28);
    }

    @Test
    void colorsWindowSearchesAddsAndEditsRules() {
        AnchorGlowColorRule alpha = new AnchorGlowColorRule("Alpha", 0x9517FF, 22, 100, true);
        AnchorGlowColorRule beta = new AnchorGlowColorRule("Beta", 0x00FF00, 22, 100, true);
        AnchorGlowColorRule gamma = new AnchorGlowColorRule("Gamma", 0xFFDE76, 22, 100, true);
        activate("Test", new ArrayList<>(List.of(alpha, beta, gamma)));
        open(host, "colors", 20, 500);
        // This is the live list of the active preset, so each window action shows up here without
        // a reload. activate was given a mutable list so Add and Del can change it.
        List<AnchorGlowColorRule> rules = config().activePreset().colors;

        // "00ff" matches Beta's 0x00FF00 but not Alpha's 0x9517FF. "GAM" below matches Gamma in
        // spite of the case difference.
        replaceFieldText(host, 46, "00ff");
        host.frame();
        assertTrue(rowShown("Beta") && !rowShown("Alpha"), "searched by hex");
        replaceFieldText(host, 46, "GAM");
        host.frame();
        assertTrue(rowShown("Gamma") && !rowShown("Beta"), "searched by name");
        replaceFieldText(host, 46, "");

        // Add appends a rule at index 3 with the default name and the color 0x8F3CFF.
        host.clickText("Add");
        assertEquals("Glow Color", rules.get(3).name);
        assertEquals(0x8F3CFF, rules.get(3).color);

        // Beta is selected first so the controls below the list act on it.
        host.clickText("Beta");
        clickBeside(host, "On", "Beta");
        clickBeside(host, "Glow", "Beta");
        clickBeside(host, "Bloom", "Beta");
        assertFalse(rules.get(1).enabled || rules.get(1).naturalGlowEnabled || rules.get(1).bloomEnabled);
        // The three row toggles and the selected-rule buttons change the same fields. After the
        // row clicks, the buttons read OFF and turn glow and bloom back on.
        host.clickText("Separate ON");
        assertFalse(rules.get(1).separateBloomSettings);
        host.clickText("Glow OFF");
        host.clickText("Bloom OFF");
        assertTrue(rules.get(1).naturalGlowEnabled && rules.get(1).bloomEnabled);
        // The slider ends set threshold to its minimum of 1 and strength to its maximum of 300;
        // the middle of the thickness slider gives 150.
        slide(host, "Glow Threshold", 0.0);
        slide(host, "Glow Strength", 1.0);
        slide(host, "Bloom Thickness", 0.5);
        assertEquals(1, rules.get(1).threshold);
        assertEquals(300, rules.get(1).strength);
        assertEquals(150, rules.get(1).bloomThickness);

        // Del removes only Gamma, and the remaining rules keep their order.
        clickBeside(host, "Del", "Gamma");
        assertEquals(List.of("Alpha", "Beta", "Glow Color"), rules.stream().map(rule -> rule.name).toList());
    }
}
