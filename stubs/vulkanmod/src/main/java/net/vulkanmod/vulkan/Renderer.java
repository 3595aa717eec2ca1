// Stand-in for VulkanMod's Renderer: recreating the swapchain, as it does on a resize.
package net.vulkanmod.vulkan;

public class Renderer {
    private static final Renderer INSTANCE = new Renderer();

    public static Renderer getInstance() {
        return INSTANCE;
    }

    /** The stand-in draws nothing, so it has no swapchain to rebuild. */
    public void recreateSwapChain() {
    }
}
