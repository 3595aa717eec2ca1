/*
 * Drives the editor hub and a settings window with mouse drags and clicks over the chat screen,
 * checking the config fields and the saved file they change. Window positions are stored relative
 * to the hub: the setup's offset (-480, 150) from the hub at (500, 8) puts the settings window at
 * (20, 158) on screen. Each drag starts where earlier steps left the hub or window, and a frame
 * between steps lets the layout catch up.
 */
package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowWindowState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 9: the editor's hub and its windows over the chat screen. */
class EditorHubTest extends GameTest {
    /**
     * Fill color by which host.fill finds the hub panel's rectangle.
     */
    private static final int PANEL = 0xEE171A22;
    private static AnchorGlowWindowState settings;

    /** The hub at (500, 8) drawn at scale 1, and only the settings window open, at (20, 158) on screen. */
    @BeforeEach
    void openEditor() {
        EditorWindows.reset();
        settings = new AnchorGlowWindowState(-480, 150, 320, 300, true, false, false);
        config().windows.put("settings", settings);
        host.openEditor();
    }

    @Test
    void hubDragsResizesScalesAndItsButtonsAndTabsWork() throws Exception {
        // Moving the title by (-100, 50) shifts the hub from (500, 8) to (400, 58).
        host.drag(520, 12, 420, 62);
        assertEquals(400, config().hubX);
        assertEquals(58, config().hubY);
        assertTrue(Files.readString(host.configFile()).contains("\"hubX\": 400"), "saved on release");
        host.frame();
        // The hub now ends at (761, 226); pressing 7 inside that corner and moving (60, 30) turns
        // 361×168 into 421×198.
        host.drag(754, 219, 814, 249);
        assertEquals(421, config().hubWidth);
        assertEquals(198, config().hubHeight);

        host.clickText("Colors");
        assertTrue(config().windows.get("colors").open);
        host.clickText("Enabled");
        assertFalse(config().enabled);
        host.frame();
        // The control 13 right of and 32 below the hub's corner at (400, 58) raises the editor
        // scale from 100 to 180 percent.
        host.click(400 + 13, 58 + 32);
        assertEquals(180, config().editorScalePercent);
        host.clickText("Save & Close");
        assertFalse(config().editorMode);
        assertNull(host.client.field_1755);

        host.openEditor();
        config().bloomIntensity = 7;
        host.clickText("Reset All settings");
        assertEquals(110, config().bloomIntensity);
    }

    @Test
    void windowsDragResizeMinimizeAndCloseAndKeepTheirPlaceWhenTheHubMoves() throws Exception {
        // (60, 167) is 40 right of and 9 below the window's screen corner (20, 158); a (30, 20)
        // drag sets its offset to (-450, 170), on screen (50, 178).
        host.drag(60, 167, 90, 187);
        assertEquals(-450, settings.x);
        assertEquals(170, settings.y);
        assertTrue(Files.readString(host.configFile()).contains("\"x\": -450"));
        host.frame();
        // The 320×300 window ends at (370, 478); dragging from 7 inside that corner by (40, 20)
        // gives 360×320.
        host.drag(50 + 313, 178 + 293, 50 + 353, 178 + 313);
        assertEquals(360, settings.width);
        assertEquals(320, settings.height);

        host.frame();
        // Moving the hub by (50, 10) to (550, 18) rewrites the offset so the window stays at (50,
        // 178): 50 − 550 = −500 and 178 − 18 = 160.
        host.drag(520, 12, 570, 22);
        assertEquals(-500, settings.x, "the window keeps its place on screen");
        assertEquals(160, settings.y);

        host.frame();
        // The title-bar buttons sit 34 and 14 left of the 360-wide window's right edge: minimize,
        // then close.
        host.click(50 + 360 - 34, 178 + 9);
        assertTrue(settings.minimized);
        host.frame();
        host.click(50 + 360 - 14, 178 + 9);
        assertFalse(settings.open);
    }

    @Test
    void hubAndWindowsStayOnTheScreen() {
        // The hub is clamped 4 from the 960×540 screen's edges: 960 − 361 − 4 = 595 and 540 − 168
        // − 4 = 368.
        host.drag(520, 12, 2000, 2000);
        assertEquals(960 - 361 - 4, config().hubX);
        assertEquals(540 - 168 - 4, config().hubY);
        host.frame();
        // The window kept its screen place when the hub moved, so its title is still at (60, 167);
        // a drag far left stops it at screen x 4.
        host.drag(60, 167, -500, 167);
        assertEquals(4 - config().hubX, settings.x);
        host.frame();
        // Growing from the corner of the window now at (4, 158) stops at 620×520.
        host.drag(4 + 313, 158 + 293, 4 + 2000, 158 + 2000);
        assertEquals(620, settings.width);
        assertEquals(520, settings.height);
    }

    @Test
    void editorScaleIsHeldSoTheHubFitsTheScreen() {
        config().editorScalePercent = 180;
        config().hubWidth = 620;
        config().hubHeight = 520;
        host.frame();
        // At 180 percent the 520-high hub would overflow, so the scale drops to (540 − 8) / 520 ≈
        // 1.023 and the panel draws about 634.3 wide.
        float scale = Math.min(1.8F, (540 - 8.0F) / 520);
        assertEquals(620 * scale, host.fill(PANEL).x2() - host.fill(PANEL).x1(), 0.01F);
    }
}
