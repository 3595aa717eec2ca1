// Stand-in for Minecraft 1.21.1's Framebuffer (class_276): sizes, an ABGR pixel array (rows from the
// top) that only the host's part paints, and which framebuffer is bound for writing.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public abstract class class_276 {
    private static int nextTextureId = 1;
    private static class_276 bound;

    public int field_1482;
    public int field_1481;
    public int field_1480;
    public int field_1477;
    public final boolean field_1478;
    private final int colorAttachment = nextTextureId++;
    private int[] pixels;
    private int texFilter;
    private boolean deleted;

    protected class_276(boolean useDepth) {
        this.field_1478 = useDepth;
    }

    public static class_276 bound() {
        return bound;
    }

    public void resize(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        field_1480 = width;
        field_1477 = height;
        pixels = new int[Math.max(0, width * height)];
    }

    public int[] pixels() {
        return pixels;
    }

    public void setPixel(int x, int y, int abgr) {
        pixels[y * field_1482 + x] = abgr;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** beginWrite. */
    public void method_1235(boolean setViewport) {
        bound = this;
        if (setViewport) RenderSystem.viewport(0, 0, field_1480, field_1477);
    }

    /** delete. */
    public void method_1238() {
        deleted = true;
        if (bound == this) bound = null;
    }

    /** draw(width, height, disableBlend): copies this framebuffer's color onto the bound one. */
    public void method_22594(int width, int height, boolean disableBlend) {
        RenderSystem.viewport(0, 0, width, height);
        class_286.blit(this);
    }

    /** copyDepthFrom. */
    public void method_29329(class_276 other) {
    }

    /** getColorAttachment. */
    public int method_30277() {
        return colorAttachment;
    }

    /** setTexFilter. */
    public void method_58226(int filter) {
        texFilter = filter;
    }
}
