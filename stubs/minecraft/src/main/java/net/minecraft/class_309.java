// Stand-in for Minecraft 1.21.1's Keyboard (class_309): key presses and typed characters go to the
// current screen.
package net.minecraft;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** onKey(window, key, scancode, action, modifiers); action 0 is a release. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (client.field_1755 != null && action != 0) {
            client.field_1755.method_25404(key, scancode, modifiers);
        }
    }

    /** onChar(window, codePoint, modifiers). */
    public void method_1457(long window, int codePoint, int modifiers) {
        if (client.field_1755 != null) {
            for (char chr : Character.toChars(codePoint)) {
                client.field_1755.method_25400(chr, modifiers);
            }
        }
    }
}
