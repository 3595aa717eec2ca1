// Stand-in for Minecraft 1.21.1's ShaderProgram (class_5944), loaded as the game loads a core shader:
// assets/NAMESPACE/shaders/core/PATH.json from the mod, naming vertex and fragment sources that must
// exist beside it, and declaring the samplers and uniforms the program answers for.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

public class class_5944 {
    private static class_5944 bound;

    private final String name;
    private final Map<String, class_284> uniforms = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new LinkedHashMap<>();

    public class_5944(class_2960 id, class_293 format) throws IOException {
        this.name = id.toString();
        JsonObject json = JsonParser.parseString(read(id.namespace(), "shaders/core/" + id.path() + ".json")).getAsJsonObject();
        // Vertex and fragment sources are only read, never compiled or linked, and the vertex
        // format argument is ignored, unlike the game's shader program.
        readSource(id, json.get("vertex").getAsString(), ".vsh");
        readSource(id, json.get("fragment").getAsString(), ".fsh");
        // Only uniforms are taken from the JSON; its samplers list and each uniform's values entry
        // are not read here, unlike the game.
        for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
            JsonObject object = uniform.getAsJsonObject();
            String uniformName = object.get("name").getAsString();
            uniforms.put(uniformName, new class_284(object.get("type").getAsString(), object.get("count").getAsInt()));
        }
    }

    public static class_5944 bound() {
        return bound;
    }

    public String name() {
        return name;
    }

    /** getUniform: null when the shader declares no such uniform. */
    public class_284 method_34582(String uniformName) {
        return uniforms.get(uniformName);
    }

    /** addSampler. */
    public void method_34583(String samplerName, Object texture) {
        samplers.put(samplerName, texture);
    }

    /** bind. */
    public void method_34586() {
        bound = this;
    }

    /** unbind. */
    public void method_34585() {
        bound = null;
    }

    public Map<String, List<Number>> uniformValues() {
        Map<String, List<Number>> values = new LinkedHashMap<>();
        uniforms.forEach((uniformName, uniform) -> values.put(uniformName, uniform.values()));
        return values;
    }

    public Map<String, Object> samplers() {
        return Map.copyOf(samplers);
    }

    private static void readSource(class_2960 shader, String program, String extension) throws IOException {
        int colon = program.indexOf(':');
        String namespace = colon < 0 ? shader.namespace() : program.substring(0, colon);
        read(namespace, "shaders/core/" + program.substring(colon + 1) + extension);
    }

    private static String read(String namespace, String path) throws IOException {
        String file = "assets/" + namespace + "/" + path;
        Path found = FabricLoader.getInstance().getModContainer(namespace).flatMap(mod -> mod.findPath(file))
                .orElseThrow(() -> new FileNotFoundException(namespace + ":" + path));
        return Files.readString(found);
    }
}
