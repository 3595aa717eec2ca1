// Stand-in for Minecraft 1.21.1's VertexFormats (class_290).
package net.minecraft;

public final class class_290 {
    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL. */
    public static final class_293 field_1580 = new class_293("position_color_texture_overlay_light_normal");
    /** POSITION. */
    public static final class_293 field_29336 = new class_293("position");

    private class_290() {
    }
}
