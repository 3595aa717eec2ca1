// Stand-in for Minecraft 1.21.1's Mouse (class_312): keeps the raw cursor position and sends
// presses, releases, drags and scrolls to the current screen in scaled coordinates.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private int activeButton = -1;

    public class_312(class_310 client) {
        this.client = client;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    /** onMouseButton(window, button, action, mods); action 1 is a press, 0 a release. */
    public void method_1601(long window, int button, int action, int mods) {
        class_437 screen = client.field_1755;
        if (action == 1) {
            activeButton = button;
            if (screen != null) screen.method_25402(scaledX(x), scaledY(y), button);
        } else if (action == 0) {
            activeButton = -1;
            if (screen != null) screen.method_25406(scaledX(x), scaledY(y), button);
        }
    }

    /** onMouseScroll(window, horizontal, vertical). */
    public void method_1598(long window, double horizontal, double vertical) {
        if (client.field_1755 != null) {
            client.field_1755.method_25401(scaledX(x), scaledY(y), horizontal, vertical);
        }
    }

    /** onCursorPos(window, x, y): a move with a button held drags on the screen. */
    public void method_1600(long window, double newX, double newY) {
        double dx = scaledX(newX) - scaledX(x);
        double dy = scaledY(newY) - scaledY(y);
        x = newX;
        y = newY;
        if (activeButton != -1 && client.field_1755 != null) {
            client.field_1755.method_25403(scaledX(x), scaledY(y), activeButton, dx, dy);
        }
    }

    private double scaledX(double raw) {
        return raw * client.method_22683().method_4486() / client.method_22683().method_4480();
    }

    private double scaledY(double raw) {
        return raw * client.method_22683().method_4502() / client.method_22683().method_4507();
    }
}
