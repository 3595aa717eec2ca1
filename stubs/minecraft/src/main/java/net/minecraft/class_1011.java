// Stand-in for Minecraft 1.21.1's NativeImage (class_1011): ABGR pixels, rows from the top.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /** getColor(x, y), ABGR. */
    public int method_4315(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels[y * width + x];
    }

    @Override
    public void close() {
        pixels = null;
    }
}
