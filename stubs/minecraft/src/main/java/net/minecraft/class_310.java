// Stand-in for Minecraft 1.21.1's MinecraftClient (class_310). It draws nothing: it keeps the state
// the mod reads, starts the mods' client entrypoints and loads the core shaders as the game does on
// start, and fires the Fabric API events on its ticks, frames, block uses and stop. Members the mod
// calls carry their intermediary names; members only the host's part calls have readable names.
package net.minecraft;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 {
    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_757 field_1773 = new class_757();
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_312 field_1729 = new class_312(this);
    public final class_309 field_1774 = new class_309(this);
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_776 blockRenderManager = new class_776();
    private final class_3283 resourcePackManager = new class_3283();
    private boolean windowFocused = true;

    public class_310(int windowWidth, int windowHeight, int guiScale) {
        instance = this;
        window = new class_1041(windowWidth, windowHeight, guiScale);
        framebuffer = new class_6367(window.method_4489(), window.method_4506(), true, field_1703);
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        field_1773.loadPrograms();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_776 method_1541() {
        return blockRenderManager;
    }

    public class_3283 method_1520() {
        return resourcePackManager;
    }

    /** setScreen: the new screen gets this client, its text renderer and the scaled window size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** onResolutionChanged: the scaled size, the main framebuffer and the screen follow the window. */
    public void method_15993() {
        window.updateScaledSize();
        framebuffer.resize(window.method_4489(), window.method_4506());
        if (field_1755 != null) {
            field_1755.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** onWindowFocusChanged. */
    public void method_15995(boolean focused) {
        windowFocused = focused;
    }

    /** disconnect(). */
    public void method_18099() {
        leaveWorld(null);
    }

    /** disconnect(Screen). */
    public void method_56134(class_437 screen) {
        leaveWorld(screen);
    }

    /** disconnect(Screen, boolean): the world is saved first when asked, which the stand-in has no need of. */
    public void method_18096(class_437 screen, boolean save) {
        leaveWorld(screen);
    }

    /** The path taken when the connection is lost. */
    public void method_55505() {
        leaveWorld(null);
    }

    /** joinWorld. */
    public void method_1481(class_638 world, class_434.class_9678 reason) {
        field_1687 = world;
    }

    /** The stop path: Fabric API fires CLIENT_STOPPING here. */
    public void method_1490() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    private void leaveWorld(class_437 next) {
        field_1687 = null;
        field_1724 = null;
        method_1507(next);
    }

    /** One client tick; Fabric API fires END_CLIENT_TICK at its end. */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** A block use by the player's main hand, as the interaction manager reports it to Fabric API. */
    public class_1269 interactBlock(class_2338 pos) {
        return UseBlockCallback.EVENT.invoker().interact(field_1724, field_1687, class_1268.MAIN_HAND, new class_3965(pos));
    }

    /**
     * One frame: the world render with Fabric API's START, AFTER_ENTITIES and END events, then the
     * current screen. Returns the draw context, which holds what the screen drew.
     */
    public class_332 render() {
        if (field_1687 != null) {
            WorldRenderContext context = new WorldRenderContext() {
            };
            WorldRenderEvents.START.invoker().onStart(context);
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
            WorldRenderEvents.END.invoker().onEnd(context);
        }
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        if (field_1755 != null) {
            int mouseX = (int) (field_1729.method_1603() * window.method_4486() / window.method_4480());
            int mouseY = (int) (field_1729.method_1604() * window.method_4502() / window.method_4507());
            field_1755.method_47413(context, mouseX, mouseY, 0.0F);
        }
        return context;
    }

    /** The enabled resource pack ids, as the pack screen leaves them. */
    public void setEnabledPacks(List<String> ids) {
        resourcePackManager.setEnabled(ids);
    }
}
