package me.elroto.anchorglow;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.config.AnchorGlowConfig;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.config.AnchorGlowPreset;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_434;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * The game's part for the tests, done as Minecraft with Fabric does it on the stand-ins: a fresh game
 * directory, a client whose start runs the mod's entrypoint, a world the player joins, ticks, frames
 * and raw input. Input positions are in scaled screen coordinates.
 */
public final class GameHost {
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;
    public static final int GUI_SCALE = 2;

    public final Path gameDir;
    public final class_310 client;
    public class_638 world;
    public class_332 lastFrame;

    private GameHost(Path gameDir) {
        this.gameDir = gameDir;
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
        client = new class_310(WIDTH, HEIGHT, GUI_SCALE);
        joinNewWorld();
    }

    /** Joins a new, empty world with the player at (0.5, 64, 0.5) looking toward +Z. */
    public void joinNewWorld() {
        world = new class_638(-64, 384);
        client.method_1481(world, class_434.class_9678.OTHER);
        client.field_1724 = new class_746(0.5, 64.0, 0.5);
        look(0.0F, 0.0F);
    }

    /** The cached anchors, in the runtime's order. */
    public static List<class_2338> cachedAnchors() {
        List<class_2338> anchors = new java.util.ArrayList<>();
        AnchorGlowRuntime.forEachAnchor(anchors::add);
        return anchors;
    }

    /** Starts the game, once a test class, in a new, empty game directory. */
    public static GameHost start() {
        try {
            return new GameHost(Files.createTempDirectory("anchorglow-game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static AnchorGlowConfig config() {
        return AnchorGlowConfigManager.get();
    }

    public Path configFile() {
        return gameDir.resolve("config").resolve("anchorglow.json");
    }

    public Path presetDir() {
        return gameDir.resolve("config").resolve("anchorglow").resolve("presets");
    }

    public class_2338 anchor(int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        world.setBlockState(pos, class_2246.field_23152.method_9564());
        return pos;
    }

    public void clear(class_2338 pos) {
        world.setBlockState(pos, class_2246.field_10124.method_9564());
    }

    /** Moves the player, with the camera at its eyes keeping its direction. */
    public void moveTo(double x, double y, double z) {
        client.field_1724.setPosition(x, y, z);
        var camera = client.field_1773.method_19418();
        camera.update(new class_243(x, y + 1.62, z), camera.method_19329(), camera.method_19330());
    }

    public void look(float pitch, float yaw) {
        class_746 player = client.field_1724;
        client.field_1773.method_19418().update(new class_243(player.method_23317(), player.method_23318() + 1.62, player.method_23321()), pitch, yaw);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) client.tick();
    }

    /** Renders one frame and returns what the screen drew; the frame's draws are in draws(). */
    public class_332 frame() {
        class_286.draws().clear();
        lastFrame = client.render();
        return lastFrame;
    }

    public static List<class_286.Draw> draws() {
        return class_286.draws();
    }

    /** The last frame's draws of layers whose name starts with the prefix. */
    public static List<class_286.Draw> layerDraws(String prefix) {
        return draws().stream().filter(draw -> draw.layer() != null && draw.layer().startsWith(prefix)).toList();
    }

    /** The last frame's full-screen passes. */
    public static List<class_286.Draw> passes() {
        return draws().stream().filter(draw -> draw.layer() == null).toList();
    }

    /** A preset made active, with the rule list given. */
    public static void activate(String name, List<AnchorGlowColorRule> rules) {
        config().presets.removeIf(preset -> preset.name.equals(name));
        config().presets.add(new AnchorGlowPreset(name, rules));
        config().activePresetName = name;
    }

    /** Opens the chat screen with the editor over it, as Open Editor leaves things. */
    public void openEditor() {
        config().editorMode = true;
        config().editorOverlayEnabled = true;
        client.method_1507(new class_408(""));
        frame();
    }

    // Raw input, as the window system reports it; the stand-in Mouse scales it back.

    public void moveMouse(double x, double y) {
        client.field_1729.method_1600(0L, x * GUI_SCALE, y * GUI_SCALE);
    }

    public void press(double x, double y) {
        moveMouse(x, y);
        client.field_1729.method_1601(0L, 0, 1, 0);
    }

    public void release() {
        client.field_1729.method_1601(0L, 0, 0, 0);
    }

    public void click(double x, double y) {
        press(x, y);
        release();
    }

    public void drag(double fromX, double fromY, double toX, double toY) {
        press(fromX, fromY);
        moveMouse(toX, toY);
        release();
    }

    public void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        client.field_1729.method_1598(0L, 0.0, amount);
    }

    public void key(int key) {
        client.field_1774.method_1466(0L, key, 0, 1, 0);
    }

    public void type(String text) {
        text.codePoints().forEach(codePoint -> client.field_1774.method_1457(0L, codePoint, 0));
    }

    /** The first text drawn in the last frame that starts with the given text. */
    public class_332.Drawn text(String start) {
        return texts(start).stream().findFirst().orElseThrow(() -> new AssertionError("No text drawn starting with: " + start));
    }

    public List<class_332.Drawn> texts(String start) {
        return lastFrame.drawn().stream().filter(drawn -> drawn.text() != null && drawn.text().startsWith(start)).toList();
    }

    public boolean shows(String start) {
        return !texts(start).isEmpty();
    }

    /** The first text starting with the label on the same line as, and right of, a text starting with rowText. */
    public class_332.Drawn textBeside(String label, String rowText) {
        return texts(rowText).stream().flatMap(row -> texts(label).stream().filter(drawn -> Math.abs(drawn.y1() - row.y1()) <= 2 && drawn.x1() > row.x1()))
                .findFirst().orElseThrow(() -> new AssertionError("No text " + label + " beside " + rowText));
    }

    /** The first fill of the last frame drawn in the given color. */
    public class_332.Drawn fill(int color) {
        return lastFrame.drawn().stream().filter(drawn -> drawn.kind().equals("fill") && drawn.color() == color).findFirst()
                .orElseThrow(() -> new AssertionError("No fill of color " + Integer.toHexString(color)));
    }

    /** Renders a frame, then clicks the middle of the first text starting with the label. */
    public void clickText(String label) {
        frame();
        class_332.Drawn drawn = text(label);
        click(drawn.centerX(), drawn.centerY());
    }
}
