/*
 * Keeps one shared in-memory config, saved as pretty-printed JSON in the loader's config
 * directory, and mirrors presets as one file each in a presets folder. Reads flow from the user
 * file, or the bundled config in the mod jar, into the static config. Presets from disk or the jar
 * are merged into it by name through upsertPreset, which overwrites the colors of a same-named
 * preset instead of adding a second one. Every public method changes that static state directly
 * with no locking. Most I/O and parse failures are swallowed, so callers get no error signal.
 */
package me.elroto.anchorglow.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class AnchorGlowConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("anchorglow.json");
    private static final Path PRESET_DIR = FabricLoader.getInstance().getConfigDir().resolve("anchorglow").resolve("presets");
    private static final String BUNDLED_PRESET_PATH = "assets/anchorglow/defaultpreset";
    private static final String BUNDLED_CONFIG_PATH = "assets/anchorglow/defaultconfig/anchorglow.json";
    private static final String BUNDLED_DEFAULT_PRESET = "Good Vulkan";
    /**
     * Starts as a fresh config so get() never returns null before load(). load() and the reset
     * replace the whole object, so a caller that kept an earlier get() result holds a stale
     * instance.
     */
    private static AnchorGlowConfig config = new AnchorGlowConfig();
    /**
     * Guards save() against nested calls. It is a plain static flag, so it only covers re-entry on
     * the same thread.
     */
    private static boolean saving;

    private AnchorGlowConfigManager() {
    }

    public static AnchorGlowConfig get() {
        return config;
    }

    /**
     * Reads the user file, or the bundled default config if there is none. Any read or parse
     * failure falls back to a fresh config. Presets are installed before fix(), because installing
     * can add presets and change the active or default names, and on a first run the bundled
     * default must be there before fix() checks those names.
     */
    public static void load() {
        try {
            if (Files.exists(PATH)) {
                String json = Files.readString(PATH, StandardCharsets.UTF_8);
                AnchorGlowConfig loaded = GSON.fromJson(json, AnchorGlowConfig.class);
                // Gson returns null for empty JSON content; the current config is then kept rather
                // than cleared.
                if (loaded != null) config = loaded;
            } else {
                AnchorGlowConfig bundled = readBundledDefaultConfig();
                if (bundled != null) config = bundled;
            }
        } catch (Throwable ignored) {
            // Catching Throwable also covers malformed JSON, so a corrupt user file silently
            // becomes a default config. That default is then written back over the file by save()
            // below.
            config = new AnchorGlowConfig();
        }
        installPresetFilesIfNeeded();
        config.fix();
        save();
    }

    public static void save() {
        // A nested call returns at once without writing anything.
        if (saving) return;
        saving = true;
        try {
            // fix() runs before serializing, so the file always holds normalized values even when
            // a caller edited fields directly.
            config.fix();
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(config), StandardCharsets.UTF_8);
            // The active preset is mirrored to its own file on every save; savePresetFile swallows
            // its own errors.
            writeActivePresetFile();
        } catch (IOException ignored) {
        } finally {
            // Resetting in finally keeps a failed write from blocking every later save.
            saving = false;
        }
    }

    /**
     * Replaces all settings with defaults but carries over the same preset and pack-binding list
     * objects. It then refreshes the bundled default preset and, if that preset is present, makes
     * it both active and default.
     */
    public static void resetSettingsKeepPresetsAndPackBindings() {
        ArrayList<AnchorGlowPreset> presets = config.presets == null ? new ArrayList<>() : config.presets;
        ArrayList<AnchorGlowPackBinding> packBindings = config.packBindings == null ? new ArrayList<>() : config.packBindings;
        config = new AnchorGlowConfig();
        config.presets = presets;
        config.packBindings = packBindings;
        ensureBundledDefaultPresetLoaded();
        if (config.findPreset(BUNDLED_DEFAULT_PRESET) != null) {
            config.activePresetName = BUNDLED_DEFAULT_PRESET;
            config.defaultPresetName = BUNDLED_DEFAULT_PRESET;
        }
        config.fix();
        save();
    }

    /**
     * Merges every .txt or .json file in the preset folder, in lowercase file-name order, so a
     * later file holding the same preset name overwrites an earlier one's colors. If nothing
     * readable is found, the install step runs. That step only reseeds from the jar when the
     * folder has no preset-named files at all.
     */
    public static void syncPresetFilesForEditorOpen() {
        try {
            Files.createDirectories(PRESET_DIR);
            Set<String> loadedNames = new HashSet<>();
            try (Stream<Path> stream = Files.list(PRESET_DIR)) {
                stream.filter(AnchorGlowConfigManager::isPresetTextFile)
                        .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase()))
                        .forEach(path -> readPresetFile(path, loadedNames));
            }
            if (loadedNames.isEmpty()) {
                installPresetFilesIfNeeded();
            }
            config.fix();
            save();
        } catch (Throwable ignored) {
        }
    }

    /**
     * A user file wins over a bundled preset of the same name. The name stored inside the file
     * becomes active, not the argument.
     */
    public static void loadPresetForEditor(String name) {
        if (name == null || name.isBlank()) return;
        AnchorGlowPreset preset = readPreset(PRESET_DIR.resolve(fileNameForPreset(name)));
        if (preset == null) preset = readBundledPresetNamed(name);
        // With no readable source, the active preset changes only if the name already exists in
        // memory.
        if (preset == null || preset.name == null || preset.name.isBlank()) {
            if (config.findPreset(name) != null) {
                config.activePresetName = name;
                save();
            }
            return;
        }
        upsertPreset(preset.copy(preset.name));
        config.activePresetName = preset.name;
        save();
    }

    /**
     * The file name comes from fileNameForPreset, so names differing only in case or punctuation,
     * such as "A B" and "a_b", share one file and overwrite each other.
     */
    public static void savePresetFile(AnchorGlowPreset preset) {
        if (preset == null || preset.name == null || preset.name.isBlank()) return;
        try {
            Files.createDirectories(PRESET_DIR);
            Files.writeString(PRESET_DIR.resolve(fileNameForPreset(preset.name)), GSON.toJson(preset), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
        }
    }

    public static void deletePresetFile(String name) {
        if (name == null || name.isBlank()) return;
        try {
            Files.deleteIfExists(PRESET_DIR.resolve(fileNameForPreset(name)));
        } catch (Throwable ignored) {
        }
    }

    private static void writeActivePresetFile() {
        AnchorGlowPreset preset = config.activePreset();
        if (preset == null) return;
        savePresetFile(preset);
    }

    /**
     * If any preset file exists, only the bundled default is refreshed. Otherwise presets are
     * seeded from the jar, falling back to one built-in preset. Every preset is then written out
     * so the next start finds files and skips seeding.
     */
    private static void installPresetFilesIfNeeded() {
        try {
            Files.createDirectories(PRESET_DIR);
            if (hasPresetFiles(PRESET_DIR)) {
                ensureBundledDefaultPresetLoaded();
                return;
            }
            boolean loadedBundled = loadBundledDefaultPresets();
            ensureBundledDefaultPresetLoaded();
            config.fix();
            // Example: with no mod container or an empty bundled folder, and no presets in the
            // config, a single "Default Anchor" preset is added and becomes active and default.
            if (!loadedBundled && config.presets.isEmpty()) {
                config.presets.add(new AnchorGlowPreset());
                config.activePresetName = config.presets.get(0).name;
                config.defaultPresetName = config.presets.get(0).name;
            }
            // The active name is only repointed to the bundled default when it is blank or names
            // no existing preset. The default name below follows the same rule.
            if (config.findPreset(BUNDLED_DEFAULT_PRESET) != null && (config.activePresetName == null || config.activePresetName.isBlank() || config.findPreset(config.activePresetName) == null)) {
                config.activePresetName = BUNDLED_DEFAULT_PRESET;
            }
            if (config.findPreset(BUNDLED_DEFAULT_PRESET) != null && (config.defaultPresetName == null || config.defaultPresetName.isBlank() || config.findPreset(config.defaultPresetName) == null)) {
                config.defaultPresetName = BUNDLED_DEFAULT_PRESET;
            }
            for (AnchorGlowPreset preset : config.presets) {
                savePresetFile(preset);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each readable bundled file is merged in alphabetical order. The result is true only if at
     * least one named preset was read.
     */
    private static boolean loadBundledDefaultPresets() {
        Optional<ModContainer> container = FabricLoader.getInstance().getModContainer("anchorglow");
        if (container.isEmpty()) return false;
        Optional<Path> directory = container.get().findPath(BUNDLED_PRESET_PATH);
        if (directory.isEmpty() || !Files.exists(directory.get())) return false;
        Set<String> loadedNames = new HashSet<>();
        try (Stream<Path> stream = Files.list(directory.get())) {
            stream.filter(AnchorGlowConfigManager::isPresetTextFile)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase()))
                    .forEach(path -> readBundledPreset(path, loadedNames));
        } catch (Throwable ignored) {
        }
        return !loadedNames.isEmpty();
    }

    private static AnchorGlowConfig readBundledDefaultConfig() {
        Optional<ModContainer> container = FabricLoader.getInstance().getModContainer("anchorglow");
        if (container.isEmpty()) return null;
        Optional<Path> path = container.get().findPath(BUNDLED_CONFIG_PATH);
        if (path.isEmpty() || !Files.exists(path.get())) return null;
        try {
            String json = Files.readString(path.get(), StandardCharsets.UTF_8);
            return GSON.fromJson(json, AnchorGlowConfig.class);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void ensureBundledDefaultPresetLoaded() {
        AnchorGlowPreset preset = readBundledPresetNamed(BUNDLED_DEFAULT_PRESET);
        if (preset == null || preset.name == null || preset.name.isBlank()) return;
        upsertPreset(preset);
    }

    /**
     * Matching is case-insensitive. Files.list gives no order, so if two bundled files share a
     * name, which one is returned depends on the listing.
     */
    private static AnchorGlowPreset readBundledPresetNamed(String name) {
        Optional<ModContainer> container = FabricLoader.getInstance().getModContainer("anchorglow");
        if (container.isEmpty()) return null;
        Optional<Path> directory = container.get().findPath(BUNDLED_PRESET_PATH);
        if (directory.isEmpty() || !Files.exists(directory.get())) return null;
        try (Stream<Path> stream = Files.list(directory.get())) {
            return stream.filter(AnchorGlowConfigManager::isPresetTextFile)
                    .map(AnchorGlowConfigManager::readPreset)
                    .filter(preset -> preset != null && preset.name != null && preset.name.equalsIgnoreCase(name))
                    .findFirst()
                    .orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void readBundledPreset(Path path, Set<String> loadedNames) {
        AnchorGlowPreset preset = readPreset(path);
        if (preset == null || preset.name == null || preset.name.isBlank()) return;
        upsertPreset(preset);
        loadedNames.add(preset.name.toLowerCase());
        // Only the first preset read fills a blank or unknown active name; later ones leave it,
        // since the name now resolves. The default name works the same way.
        if (config.activePresetName == null || config.activePresetName.isBlank() || config.findPreset(config.activePresetName) == null) {
            config.activePresetName = preset.name;
        }
        if (config.defaultPresetName == null || config.defaultPresetName.isBlank() || config.findPreset(config.defaultPresetName) == null) {
            config.defaultPresetName = preset.name;
        }
    }

    private static void readPresetFile(Path path, Set<String> loadedNames) {
        AnchorGlowPreset preset = readPreset(path);
        if (preset == null || preset.name == null || preset.name.isBlank()) return;
        upsertPreset(preset);
        loadedNames.add(preset.name.toLowerCase());
    }

    private static AnchorGlowPreset readPreset(Path path) {
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            AnchorGlowPreset preset = GSON.fromJson(json, AnchorGlowPreset.class);
            if (preset == null) return null;
            // A file without a colors array gets an empty list, so later loops over colors do not
            // hit null. The name may still be null, which every caller checks.
            if (preset.colors == null) preset.colors = new ArrayList<>();
            return preset;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Adds a copy when no preset matches the name. Otherwise the existing object keeps its name
     * and list position, and only its colors are replaced by copies, with null rules dropped.
     */
    private static void upsertPreset(AnchorGlowPreset preset) {
        AnchorGlowPreset existing = config.findPreset(preset.name);
        AnchorGlowPreset copy = preset.copy(preset.name);
        if (existing == null) {
            config.presets.add(copy);
            return;
        }
        // Without this return, clearing existing.colors would also empty the source list being
        // copied from.
        if (existing == preset) return;
        existing.colors.clear();
        if (copy.colors != null) {
            for (AnchorGlowColorRule rule : copy.colors) {
                if (rule != null) existing.colors.add(rule.copy());
            }
        }
    }

    private static boolean hasPresetFiles(Path directory) {
        try (Stream<Path> stream = Files.list(directory)) {
            return stream.anyMatch(AnchorGlowConfigManager::isPresetTextFile);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isPresetTextFile(Path path) {
        // Directories are skipped. The extension test is case-insensitive, so ".JSON" also counts.
        if (path == null || Files.isDirectory(path)) return false;
        String name = path.getFileName().toString().toLowerCase();
        return name.endsWith(".txt") || name.endsWith(".json");
    }

    /**
     * Example: "My Preset!" lowercases to "my preset!". Each non-allowed run becomes "_", giving
     * "my_preset_", and the edge underscores are stripped, giving "my_preset.txt". "!!!" strips to
     * empty and falls back to "anchor_glow_preset.txt".
     */
    private static String fileNameForPreset(String name) {
        String clean = name.toLowerCase().replaceAll("[^a-z0-9._-]+", "_").replaceAll("_+", "_");
        clean = clean.replaceAll("^_+", "").replaceAll("_+$", "");
        if (clean.isBlank()) clean = "anchor_glow_preset";
        return clean + ".txt";
    }
}
