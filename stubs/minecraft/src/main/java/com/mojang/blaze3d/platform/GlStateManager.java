// Stand-in for Blaze3D's GlStateManager in Minecraft 1.21.1: the blend factors the mod names.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    /** SrcFactor. */
    public enum class_4535 {
        ONE
    }

    /** DstFactor. */
    public enum class_4534 {
        ONE
    }
}
