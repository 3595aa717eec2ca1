// Stand-in for Minecraft 1.21.1's GameRenderer (class_757): the camera, and the core shader load,
// where Fabric API fires CoreShaderRegistrationCallback.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;

public class class_757 {
    private final class_4184 camera = new class_4184();

    /** getCamera. */
    public class_4184 method_19418() {
        return camera;
    }

    /** Loads the core shaders; a program that cannot be read stops the load, as it does in the game. */
    public void loadPrograms() {
        try {
            CoreShaderRegistrationCallback.EVENT.invoker().registerShaders((id, format, loaded) -> loaded.accept(new class_5944(id, format)));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load the core shaders", e);
        }
    }
}
