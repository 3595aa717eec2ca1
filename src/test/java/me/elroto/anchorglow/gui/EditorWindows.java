package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.config;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.config.AnchorGlowWindowState;

import net.minecraft.class_332;

/**
 * The editor with the hub at (500, 8) drawn at scale 1 and only the windows a test opens, 460 wide at
 * x 10 on screen. The editor's text fields stay where their window last drew them, so each window
 * test class runs in its own game.
 */
final class EditorWindows {
    static final int KEY_BACKSPACE = 259;
    /** The left edge and width of a window's body on screen. */
    static final int BODY_X = 18;
    static final int BODY_W = 444;

    private EditorWindows() {
    }

    static void reset() {
        config().editorScalePercent = 100;
        config().hubX = 500;
        config().hubY = 8;
        config().hubWidth = 361;
        config().hubHeight = 168;
        config().windows.values().forEach(window -> window.open = false);
    }

    /** Opens the window with its top at the given screen y; its body starts 26 lower. */
    static void open(GameHost host, String window, int y, int height) {
        config().windows.put(window, new AnchorGlowWindowState(-490, y - 8, 460, height, true, false, false));
        host.openEditor();
    }

    /** Clicks a slider at a fraction of its track; the slider is found by its label. */
    static void slide(GameHost host, String label, double fraction) {
        host.frame();
        class_332.Drawn text = host.text(label);
        host.click(BODY_X + 8 + fraction * (BODY_W - 16), text.centerY());
    }

    static void clickBeside(GameHost host, String label, String rowText) {
        host.frame();
        class_332.Drawn button = host.textBeside(label, rowText);
        host.click(button.centerX(), button.centerY());
    }

    /** Clicks the text field at the top of a window body and replaces its text by typing. */
    static void replaceFieldText(GameHost host, int bodyY, String text) {
        host.click(BODY_X + BODY_W - 20, bodyY + 10);
        for (int i = 0; i < 40; i++) host.key(KEY_BACKSPACE);
        host.type(text);
    }
}
