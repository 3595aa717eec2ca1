/*
 * Checks that keyboard and mouse input over the editor stays with the editor, while input
 * elsewhere reaches the chat screen beneath it. A chat screen subclass logs each mouse event the
 * game passes to it, and the tests compare that log and the chat's input text with the editor's
 * state. The setup opens a Colors window at offset (-490, 12) from the hub at (500, 8), which puts
 * it at (10, 20) on screen.
 */
package me.elroto.anchorglow.gui;

import static me.elroto.anchorglow.GameHost.config;
import static me.elroto.anchorglow.gui.EditorWindows.BODY_X;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;
import me.elroto.anchorglow.config.AnchorGlowWindowState;

import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 16: input over the editor reaches the editor and not the game; elsewhere it passes through. */
class InputRoutingTest extends GameTest {
    private static final int KEY_ESCAPE = 256;
    /**
     * Static so the setup and the tests share the screen whose events and text are checked.
     */
    private static RecordingChatScreen chat;

    /** The game's chat screen, noting the mouse input the game hands it. */
    private static final class RecordingChatScreen extends class_408 {
        /**
         * Event names in arrival order; each override below only records its name and returns
         * false.
         */
        private final List<String> events = new ArrayList<>();

        private RecordingChatScreen() {
            // Starts with empty chat text, which must stay empty while the editor field has focus.
            super("");
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            events.add("press");
            return false;
        }

        @Override
        public boolean method_25406(double mouseX, double mouseY, int button) {
            events.add("release");
            return false;
        }

        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
            events.add("drag");
            return false;
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
            events.add("scroll");
            return false;
        }
    }

    /** The editor over a chat screen, with the Colors window's search field at (24, 49) on screen. */
    @BeforeEach
    void openEditorOverChat() {
        EditorWindows.reset();
        config().windows.put("colors", new AnchorGlowWindowState(-490, 12, 460, 500, true, false, false));
        // Editor mode is on before the chat opens, so the editor draws over it from the first
        // frame.
        config().editorMode = true;
        chat = new RecordingChatScreen();
        host.client.method_1507(chat);
        host.frame();
    }

    @Test
    void keysAndCharactersGoToTheFocusedEditorFieldAndOtherwiseToTheChat() {
        // (118, 56) falls in the search field; 259 is the backspace code also used by
        // EditorWindows, so "ab" becomes "a".
        host.click(BODY_X + 100, 56);
        host.type("ab");
        host.key(259);
        // Escape while the field has focus is taken by the editor and does not close the chat.
        host.key(KEY_ESCAPE);
        host.frame();
        assertTrue(host.texts("a").stream().anyMatch(text -> text.text().equals("a") && text.x1() == 24), "the search field holds the text");
        assertEquals("", chat.field_2382.method_1882());
        assertSame(chat, host.client.field_1755, "Escape went to the field, not to the screen");

        // A click away from the editor drops the field's focus, so typing and Escape now reach the
        // chat, and Escape closes it.
        host.click(700, 400);
        host.type("x");
        assertEquals("x", chat.field_2382.method_1882());
        host.key(KEY_ESCAPE);
        assertNull(host.client.field_1755);
    }

    @Test
    void mouseInputOverTheEditorStaysThereAndElsewhereReachesTheGame() {
        // Pressing the hub title and moving by (20, 10) drags the hub from x 500 to 520.
        host.press(520, 12);
        host.moveMouse(540, 22);
        // The game's reading stays at the press point, 520 GUI units times GUI_SCALE, because the
        // editor consumed the move.
        assertEquals(520 * GameHost.GUI_SCALE, host.client.field_1729.method_1603(), "the editor took the move");
        host.release();
        // (600, 100) lies inside the moved hub, spanning x 520 to 881 and y 8 to 176.
        host.scroll(600, 100, 1.0);
        assertEquals(List.of(), chat.events);
        assertEquals(520, config().hubX);

        // (700, 400) is outside the hub and the window at x 10 to 470, so the chat receives all
        // four events in order.
        host.drag(700, 400, 720, 420);
        host.scroll(700, 400, 1.0);
        assertEquals(List.of("press", "drag", "release", "scroll"), chat.events);
    }
}
