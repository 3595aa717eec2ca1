// Stand-in for Blaze3D's RenderSystem in Minecraft 1.21.1. It draws nothing: the viewport and scissor
// are kept for the recorded draws; blend, depth, mask and clear state change nothing here.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

public final class RenderSystem {
    private static int[] viewport = new int[4];
    private static int[] scissor;

    private RenderSystem() {
    }

    /**
     * assertOnRenderThread checks nothing in this stub, whereas the real RenderSystem throws when
     * it is called off the render thread.
     */
    public static void assertOnRenderThread() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void blendFunc(GlStateManager.class_4535 source, GlStateManager.class_4534 destination) {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void viewport(int x, int y, int width, int height) {
        viewport = new int[]{x, y, width, height};
    }

    public static int[] viewport() {
        return viewport.clone();
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[]{x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    public static int[] scissor() {
        return scissor == null ? null : scissor.clone();
    }
}
