// Stand-in for VulkanMod's Renderer: recreating the swapchain, as it does on a resize.
package net.vulkanmod.vulkan;

public class Renderer {
    private static final Renderer INSTANCE = new Renderer();
    private int swapChainGeneration;

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public void recreateSwapChain() {
        swapChainGeneration++;
    }

    public int swapChainGeneration() {
        return swapChainGeneration;
    }
}
