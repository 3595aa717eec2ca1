/*
 * Runs one short game session and prints what the mod produced at each step. It notes whether a
 * config already exists, then starts the client and builds a world with anchors. It joins the
 * world, ticks, renders a frame and lists its draws, then opens the Mod Menu config screen and
 * prints its texts. Last, it stops the client and reports the written config and preset files. The
 * order matters, since each printed result depends on the calls before it.
 */
package me.elroto.anchorglow.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.terraformersmc.modmenu.api.ModMenuApi;

import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_434;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Does the host's part of one short game session on the stand-ins and prints what the mod's own code
 * produced. Arguments are anchor positions as x,y,z; without them a few of its own are placed.
 */
public final class AnchorGlowExample {
    public static void main(String[] args) throws IOException {
        // The check runs before the client is built, because starting the client loads the config
        // and writes it back, so afterwards the file always exists.
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve("anchorglow.json");
        System.out.println(Files.exists(configFile) ? "Config found from an earlier run: " + configFile : "First run: no config yet");

        // Starting the client runs the mod's `client` entrypoint and loads the core shaders.
        class_310 client = new class_310(1920, 1080, 2);
        class_638 world = new class_638(-64, 384);
        List<class_2338> anchors = new ArrayList<>();
        // Each argument must be three comma-separated integers, with spaces around them trimmed,
        // so " 1, 65 ,14" gives (1, 65, 14). A missing part throws ArrayIndexOutOfBoundsException
        // and a non-number throws NumberFormatException.
        for (String arg : args.length > 0 ? args : new String[]{"2,64,6", "-3,64,9", "1,65,14", "40,64,0"}) {
            String[] xyz = arg.split(",");
            anchors.add(new class_2338(Integer.parseInt(xyz[0].trim()), Integer.parseInt(xyz[1].trim()), Integer.parseInt(xyz[2].trim())));
        }
        anchors.forEach(pos -> world.setBlockState(pos, class_2246.field_23152.method_9564()));
        client.method_1481(world, class_434.class_9678.OTHER);
        // The player stands at (0.5, 64, 0.5) and the camera sits 1.62 higher at 65.62, the same
        // eye offset GameHost.moveTo uses, with pitch 10 and yaw 0.
        client.field_1724 = new class_746(0.5, 64.0, 0.5);
        client.field_1773.method_19418().update(new class_243(0.5, 65.62, 0.5), 10.0F, 0.0F);

        // The runtime scans for anchors during ticks, so the anchor count and list are read only
        // after these ticks.
        for (int tick = 0; tick < 3; tick++) client.tick();
        System.out.println("Anchors nearby: " + AnchorGlowRuntime.anchorsNearby());
        AnchorGlowRuntime.forEachAnchor(pos -> System.out.println("  anchor at " + pos));
        System.out.println("Active preset: " + AnchorGlowRuntime.activePreset().name);

        // The draw list is not cleared before this render, unlike GameHost.frame, so it holds
        // everything recorded up to this point.
        client.render();
        for (class_286.Draw draw : class_286.draws()) {
            if ("blit".equals(draw.layer())) {
                System.out.println("Framebuffer copy");
                continue;
            }
            // A draw with no layer name is a full-screen bloom pass, the same split
            // GameHost.passes uses.
            String what = draw.layer() != null ? "Layer " + draw.layer() : "Bloom pass";
            System.out.println(what + " with " + draw.program() + " (" + draw.vertices() + " vertices): " + shownUniforms(draw.uniforms()));
        }

        // get(0) takes the first modmenu entrypoint and throws if the mod registered none.
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        client.method_1507(modMenu.getModConfigScreenFactory().create(null));
        class_332 screen = client.render();
        System.out.println("Config screen texts:");
        screen.drawn().stream().filter(drawn -> drawn.kind().equals("text")).forEach(drawn -> System.out.println("  " + drawn.text()));

        // Stopping the client saves the config, so Files.size reads the file this call wrote.
        client.method_1490();
        System.out.println("Config written: " + configFile + " (" + Files.size(configFile) + " bytes)");
        // The presets live in anchorglow/presets beside the JSON file. Files.list throws if that
        // folder is missing, and try-with-resources closes the directory stream.
        try (Stream<Path> presets = Files.list(configFile.resolveSibling("anchorglow").resolve("presets"))) {
            presets.forEach(preset -> System.out.println("Preset file: " + preset.getFileName()));
        }
    }

    /** The uniforms by name, leaving out the matrices and the 24 color and strength slots. */
    private static String shownUniforms(Map<String, List<Number>> uniforms) {
        StringBuilder text = new StringBuilder();
        uniforms.forEach((name, values) -> {
            // Single-value uniforms print as the bare number, so [0.5] shows as 0.5 while [1, 2]
            // stays a list. Each entry ends with a space, which is why the result is trimmed
            // below.
            if (!name.endsWith("Mat") && !name.matches("AnchorGlow(Color|Strength)\\d+")) text.append(name).append('=').append(values.size() == 1 ? values.get(0) : values).append(' ');
        });
        return text.toString().trim();
    }
}
