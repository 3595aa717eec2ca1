// Stand-in for Minecraft 1.21.1's BufferRenderer (class_286). It draws nothing: each draw is recorded
// with the layer (null for a full-screen pass), the bound program with its uniform values and
// samplers, the framebuffer written to, the viewport and the scissor, so a caller can read which
// passes ran.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;

public final class class_286 {
    public record Draw(String layer, String program, Map<String, List<Number>> uniforms, Map<String, Object> samplers,
                       class_276 target, int vertices, int[] viewport, int[] scissor) {
    }

    private static final List<Draw> DRAWS = new ArrayList<>();

    private class_286() {
    }

    /** drawWithGlobalProgram. */
    public static void method_43437(class_9801 buffer) {
        draw(null, buffer.vertices());
    }

    static void draw(String layer, int vertices) {
        class_5944 program = class_5944.bound();
        DRAWS.add(new Draw(layer, program == null ? null : program.name(), program == null ? Map.of() : program.uniformValues(),
                program == null ? Map.of() : program.samplers(), class_276.bound(), vertices, RenderSystem.viewport(), RenderSystem.scissor()));
    }

    static void blit(class_276 source) {
        DRAWS.add(new Draw("blit", null, Map.of(), Map.of("DiffuseSampler", source.method_30277()), class_276.bound(), 4,
                RenderSystem.viewport(), RenderSystem.scissor()));
    }

    public static List<Draw> draws() {
        return DRAWS;
    }
}
