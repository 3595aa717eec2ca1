/*
 * Checks the core shaders in two ways. Each .vsh and .fsh file in the resource folder is compiled
 * by the external glslangValidator program, and each shader that AnchorGlowShaders returns is
 * asked for every uniform the renderer sets on it. The first test needs glslangValidator findable
 * on the process path; the second calls GameHost.start before asking for any shader.
 */
package me.elroto.anchorglow.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import me.elroto.anchorglow.GameHost;

import net.minecraft.class_5944;

import org.junit.jupiter.api.Test;

/** The core shaders: every source compiles, and every uniform the code sets is declared. */
class ShaderSourcesTest {
    @Test
    void everyShaderSourceCompilesWithGlslang() throws IOException, InterruptedException, URISyntaxException {
        // Path.of on the resource URI works when resources sit in a folder, as on a build's output
        // path; for a resource inside a jar it throws unless that zip file system is already open.
        Path shaders = Path.of(ShaderSourcesTest.class.getResource("/assets/anchorglow/shaders/core").toURI());
        List<Path> sources;
        try (Stream<Path> files = Files.list(shaders)) {
            // The files are sorted so they are checked, and fail, in a stable order.
            sources = files.filter(file -> file.toString().endsWith(".vsh") || file.toString().endsWith(".fsh")).sorted().toList();
        }
        assertEquals(8, sources.size(), "six fragment sources and two vertex sources");
        for (Path source : sources) {
            // -S picks the stage from the file extension, and merging the error output puts every
            // diagnostic into the assertion message.
            Process glslang = new ProcessBuilder("glslangValidator", "-S", source.toString().endsWith(".vsh") ? "vert" : "frag", source.toString())
                    .redirectErrorStream(true).start();
            // Output is read to the end before waitFor, so a full pipe cannot leave the validator
            // blocked.
            String output = new String(glslang.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(0, glslang.waitFor(), source.getFileName() + ": " + output);
        }
    }

    @Test
    void everyUniformTheCodeSetsIsDeclared() {
        GameHost.start();
        // Slots 0 to 23 give 49 names: the count plus one color and one strength per slot,
        // matching the 24 slots the glow layers use at most.
        List<String> colorUniforms = new ArrayList<>(List.of("AnchorGlowColorCount"));
        for (int i = 0; i < 24; i++) {
            colorUniforms.add("AnchorGlowColor" + i);
            colorUniforms.add("AnchorGlowStrength" + i);
        }
        assertDeclared(AnchorGlowShaders.bloomMaskShader(), colorUniforms);
        // Only the shader from prepareAnchorShader must declare AnchorGlowVisible, so the bloom
        // mask shader is checked before that name is added.
        colorUniforms.add("AnchorGlowVisible");
        assertDeclared(AnchorGlowShaders.prepareAnchorShader(0, null, null, null, false), colorUniforms);
        assertDeclared(AnchorGlowShaders.bloomDirectMaskShader(), List.of("AnchorGlowSourceBoost"));
        assertDeclared(AnchorGlowShaders.bloomVisibleMaskShader(), List.of("AnchorGlowSourceBoost"));
        assertDeclared(AnchorGlowShaders.bloomBlurShader(), List.of("BloomDirection", "BloomTexelSize", "BloomRadius", "BloomSoftness"));
        assertDeclared(AnchorGlowShaders.bloomCompositeShader(), List.of("BloomIntensity"));
    }

    private static void assertDeclared(class_5944 shader, List<String> uniforms) {
        // A null from method_34582 counts as undeclared, and the message names both the shader and
        // the uniform.
        for (String uniform : uniforms) assertNotNull(shader.method_34582(uniform), shader.name() + " declares " + uniform);
    }
}
