// Stand-in for Minecraft 1.21.1's Blocks (class_2246): air, stone and the respawn anchor.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(false);
    public static final class_2248 field_10340 = new class_2248(true);
    /** RESPAWN_ANCHOR. */
    public static final class_2248 field_23152 = new class_2248(true);

    private class_2246() {
    }
}
