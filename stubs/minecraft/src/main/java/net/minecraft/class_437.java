// Stand-in for Minecraft 1.21.1's Screen (class_437): size, client and text renderer given on init,
// and the default input and drawing behaviour a screen inherits.
package net.minecraft;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    public class_310 field_22787;
    public class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height). */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init(): where a screen builds its widgets. */
    protected void method_25426() {
    }

    /** renderBackground. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** render. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** renderWithTooltip: the frame's entry point for a screen. */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
    }

    /** mouseClicked. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased. */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged. */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** mouseScrolled. */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    /** keyPressed: Escape closes the screen. */
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    /** charTyped. */
    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }
}
