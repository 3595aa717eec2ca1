// Stand-in for Fabric Loader's ModContainer: one mod found through its fabric.mod.json.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModContainer {
    private final String id;
    private final Path root;
    private final Map<String, List<String>> entrypoints;
    private final List<String> mixinConfigs;

    ModContainer(String id, Path root, Map<String, List<String>> entrypoints, List<String> mixinConfigs) {
        this.id = id;
        this.root = root;
        this.entrypoints = entrypoints;
        this.mixinConfigs = mixinConfigs;
    }

    public String getId() {
        return id;
    }

    /** A file inside the mod's root folder or jar, when it exists. */
    public Optional<Path> findPath(String file) {
        Path path = root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }

    List<String> entrypoints(String key) {
        return entrypoints.getOrDefault(key, List.of());
    }

    public List<String> mixinConfigs() {
        return mixinConfigs;
    }
}
