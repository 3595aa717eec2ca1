/*
 * Checks picking a color from the screen through the editor's picker window. One anchor is placed
 * and scanned for the whole class, and each test starts from a reset editor with only the picker
 * window open. Picking mode hides the anchor layers. The next click outside the editor reads a 5x5
 * block of framebuffer pixels, averages them, scales the result to full brightness and appends a
 * rule named after it.
 */
package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.GameHost.layerDraws;
import static me.elroto.anchorglow.gui.EditorWindows.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 15: picking a color from the screen. */
class ColorPickerTest extends GameTest {
    /** Where the tests click outside the editor, in scaled coordinates; the screen has twice the pixels. */
    private static final int PICK_X = 300;
    /**
     * Framebuffer pixels are at GUI_SCALE 2, so the pick point covers pixel (600, 800).
     */
    private static final int PICK_Y = 400;

    @BeforeAll
    static void placeAnAnchor() {
        host.anchor(0, 65, 8);
        host.ticks(1);
    }

    @BeforeEach
    void openPicker() {
        EditorWindows.reset();
        open(host, "picker", 20, 200);
    }

    /** Paints the 5x5 pixels under the pick point, row by row, with the given ABGR colors. */
    private static void paint(int... abgr) {
        // Pixels run from (598, 798) to (602, 802). Colors repeat through the array, so pixel i
        // gets abgr[i % length].
        for (int i = 0; i < 25; i++) {
            host.client.method_1522().setPixel(PICK_X * 2 - 2 + i % 5, PICK_Y * 2 - 2 + i / 5, abgr[i % abgr.length]);
        }
    }

    private static List<AnchorGlowColorRule> rules() {
        return config().activePreset().colors;
    }

    @Test
    void pickTurnsEffectsOffAndTheNextClickOutsideAddsTheAveragedColor() {
        host.frame();
        assertFalse(layerDraws("anchorglow_anchor_").isEmpty());
        host.clickText("Pick From Anchor");
        assertTrue(AnchorGlowRuntime.isPickingColor());
        host.frame();
        assertTrue(layerDraws("anchorglow_anchor_").isEmpty(), "no glow or bloom while picking");

        // In ABGR, 0xFF102040 is RGB 0x402010. With 4 colors over 25 pixels the first comes 7
        // times and the others 6 each, so red averages (64×13 + 62×6 + 66×6) / 25 = 64 = 0x40, and
        // green and blue give 0x20 and 0x10. Scaling 0x40 up to 0xFF also scales 0x20 to 0x80 and
        // 0x10 to 0x40.
        paint(0xFF102040, 0xFF102040, 0xFF0E1E3E, 0xFF122242);
        host.click(PICK_X, PICK_Y);
        assertFalse(AnchorGlowRuntime.isPickingColor());
        assertEquals(0xFF8040, AnchorGlowRuntime.pickedColor(), "0x402010 brought to full brightness");
        AnchorGlowColorRule picked = rules().get(rules().size() - 1);
        assertEquals("Picked #FF8040", picked.name);
        assertEquals(0xFF8040, picked.color);

        // Add Picked appends another rule with the picked color, so the rule added by the pick
        // moves to second from last.
        host.clickText("Add Picked");
        assertEquals(0xFF8040, rules().get(rules().size() - 1).color);
        assertEquals(picked.name, rules().get(rules().size() - 2).name);
    }

    @Test
    void theAverageLeavesOutPureRedsAndFallsBackToThePickedColorWhenNothingIsLeft() {
        // 0xFF0000FF is pure red in ABGR and is left out. The rest are 0xFF403020, or RGB
        // 0x203040, which scales to 0x80BFFF.
        paint(0xFF0000FF, 0xFF403020);
        host.clickText("Pick From Anchor");
        host.click(PICK_X, PICK_Y);
        assertEquals(0x80BFFF, AnchorGlowRuntime.pickedColor());

        // This red-dominant fill is left out too, leaving no pixels. The new rule therefore takes
        // the previously picked color, 0x80BFFF.
        paint(0xFF1010F0);
        host.clickText("Pick From Anchor");
        host.click(PICK_X, PICK_Y);
        assertEquals(0x80BFFF, rules().get(rules().size() - 1).color);
    }
}
