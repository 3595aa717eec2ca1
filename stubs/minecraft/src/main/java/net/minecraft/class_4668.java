// Stand-in for Minecraft 1.21.1's RenderPhase (class_4668): a named phase with the actions run when a
// layer using it starts and ends drawing, and the phase constants the mod builds layers from.
package net.minecraft;

import java.util.function.Supplier;

public class class_4668 {
    /**
     * Each of these phases does nothing on start or end, whereas the game's set GL state such as
     * blending, depth test, culling and colour mask.
     */
    public static final class_4668 field_21366 = new class_4668("translucent_transparency", () -> { }, () -> { });
    public static final class_4668 field_21346 = new class_4668("always_depth_test", () -> { }, () -> { });
    public static final class_4668 field_21348 = new class_4668("lequal_depth_test", () -> { }, () -> { });
    public static final class_4668 field_21345 = new class_4668("no_cull", () -> { }, () -> { });
    public static final class_4668 field_21383 = new class_4668("lightmap", () -> { }, () -> { });
    public static final class_4668 field_21385 = new class_4668("overlay", () -> { }, () -> { });
    public static final class_4668 field_22241 = new class_4668("view_offset_z_layering", () -> { }, () -> { });
    public static final class_4668 field_21352 = new class_4668("no_layering", () -> { }, () -> { });
    /** MAIN_TARGET: draws into the client's main framebuffer. */
    public static final class_4678 field_21358 = new class_4678("main_target",
            () -> class_310.method_1551().method_1522().method_1235(false), () -> { });
    public static final class_4668 field_21379 = new class_4668("default_texturing", () -> { }, () -> { });
    public static final class_4668 field_21350 = new class_4668("color_mask", () -> { }, () -> { });

    private final String name;
    private final Runnable beginAction;
    private final Runnable endAction;

    public class_4668(String name, Runnable beginAction, Runnable endAction) {
        this.name = name;
        this.beginAction = beginAction;
        this.endAction = endAction;
    }

    public String getName() {
        return name;
    }

    public void startDrawing() {
        beginAction.run();
    }

    public void endDrawing() {
        endAction.run();
    }

    /** Target. */
    public static class class_4678 extends class_4668 {
        public class_4678(String name, Runnable beginAction, Runnable endAction) {
            super(name, beginAction, endAction);
        }
    }

    /** Texture. */
    public static class class_4683 extends class_4668 {
        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            // The id, blur and mipmap arguments are ignored and nothing is bound, unlike the
            // game's texture phase, which binds that texture.
            super("texture", () -> { }, () -> { });
        }
    }

    /** ShaderProgram: starting the layer asks the supplier for its program and binds it. */
    public static class class_5942 extends class_4668 {
        public class_5942(Supplier<class_5944> supplier) {
            super("shader", () -> {
                class_5944 program = supplier.get();
                if (program != null) program.method_34586();
            }, () -> {
                if (class_5944.bound() != null) class_5944.bound().method_34585();
            });
        }
    }
}
