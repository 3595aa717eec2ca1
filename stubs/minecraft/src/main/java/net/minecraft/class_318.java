// Stand-in for Minecraft 1.21.1's ScreenshotRecorder (class_318).
package net.minecraft;

public final class class_318 {
    private class_318() {
    }

    /** takeScreenshot: a copy of the framebuffer's pixels. */
    public static class_1011 method_1663(class_276 framebuffer) {
        return new class_1011(framebuffer.field_1482, framebuffer.field_1481, framebuffer.pixels().clone());
    }
}
