// Stand-in for Minecraft 1.21.1's OverlayTexture (class_4608).
package net.minecraft;

public final class class_4608 {
    /** DEFAULT_UV: overlay u 0, v 10. */
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
