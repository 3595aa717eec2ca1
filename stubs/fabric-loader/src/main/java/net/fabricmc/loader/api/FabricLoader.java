// Stand-in for Fabric Loader's FabricLoader: finds mods by reading each fabric.mod.json on the class
// path, answers for them, and makes their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    /** System property naming the game directory; the working directory when unset. */
    public static final String GAME_DIR_PROPERTY = "game.dir";
    private static FabricLoader instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            ClassLoader loader = FabricLoader.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                ModContainer mod = read(url);
                // Only mods with a fabric.mod.json on the class path are listed here, so
                // isModLoaded("minecraft") or ("java") gives false. Fabric Loader, by contrast,
                // also lists such built-in mods.
                mods.put(mod.getId(), mod);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the mods' fabric.mod.json files", e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty(GAME_DIR_PROPERTY, "")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return mods.values();
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            for (String className : mod.entrypoints(key)) {
                try {
                    // Each entrypoint here must be a class name and is made with its no-argument
                    // constructor. Fabric Loader also accepts Class::member references and other
                    // language adapters, which fail in this form.
                    result.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + className + " of " + mod.getId(), e);
                }
            }
        }
        return result;
    }

    private static ModContainer read(URL url) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                entrypoints.put(entry.getKey(), names(entry.getValue(), "value"));
            }
        }
        List<String> mixins = json.has("mixins") ? names(json.get("mixins"), "config") : List.of();
        return new ModContainer(json.get("id").getAsString(), root(url), entrypoints, mixins);
    }

    /** Entries are plain strings or objects holding the string under `key`. */
    private static List<String> names(JsonElement array, String key) {
        List<String> names = new ArrayList<>();
        for (JsonElement element : array.getAsJsonArray()) {
            names.add(element.isJsonObject() ? element.getAsJsonObject().get(key).getAsString() : element.getAsString());
        }
        return names;
    }

    /** The folder holding fabric.mod.json, or the root of the jar holding it. */
    private static Path root(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                String jar = url.toString().substring(4, url.toString().indexOf("!/"));
                return FileSystems.newFileSystem(Path.of(new URI(jar))).getPath("/");
            }
            return Path.of(url.toURI()).getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException("Bad mod location " + url, e);
        }
    }
}
