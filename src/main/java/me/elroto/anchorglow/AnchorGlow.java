/*
 * Sets up the client side of the mod. It bootstraps the shaders and the bloom post-processor,
 * loads the config and initialises the world renderer, then hooks three events: client ticks,
 * block use and client shutdown.
 */
package me.elroto.anchorglow;

import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.render.AnchorGlowBloomPostProcessor;
import me.elroto.anchorglow.render.AnchorGlowShaders;
import me.elroto.anchorglow.render.AnchorGlowWorldRenderer;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;

public final class AnchorGlow implements ClientModInitializer {
    public static final String MOD_ID = "anchorglow";
    public static final String MOD_NAME = "Anchor Glow";

    @Override
    public void onInitializeClient() {
        // These four setup calls run once, in this order, before any listener is registered, so no
        // tick or block-use callback can run before all four have returned.
        AnchorGlowShaders.bootstrap();
        AnchorGlowBloomPostProcessor.bootstrap();
        AnchorGlowConfigManager.load();
        AnchorGlowWorldRenderer.init();

        ClientTickEvents.END_CLIENT_TICK.register(AnchorGlowRuntime::clientTick);
        // A block use asks the runtime for a fast scan only when world.method_8608() returns true.
        // The callback returns the same constant on every path, whether or not a scan was
        // requested.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.method_8608()) {
                AnchorGlowRuntime.requestFastScan();
            }
            return class_1269.field_5811;
        });
        // When the client stops, bloom shutdown preparation runs before the config is written to
        // disk.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            AnchorGlowBloomPostProcessor.prepareShutdown();
            AnchorGlowConfigManager.save();
        });
    }
}
