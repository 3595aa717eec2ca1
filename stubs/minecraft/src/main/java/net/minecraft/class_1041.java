// Stand-in for Minecraft 1.21.1's Window (class_1041): window, framebuffer and scaled sizes.
package net.minecraft;

public class class_1041 {
    private final int guiScale;
    private int width;
    private int height;
    private int scaledWidth;
    private int scaledHeight;

    public class_1041(int width, int height, int guiScale) {
        this.guiScale = guiScale;
        this.width = width;
        this.height = height;
        updateScaledSize();
    }

    /** The window system's resize; the client is told through onResolutionChanged. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void updateScaledSize() {
        scaledWidth = (int) Math.ceil(width / (double) guiScale);
        scaledHeight = (int) Math.ceil(height / (double) guiScale);
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    /** isFullscreen: the stand-in window always runs windowed. */
    public boolean method_4498() {
        return false;
    }
}
