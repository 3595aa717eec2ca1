/*
 * Starts the bloom resize cooldown at the head of Renderer.recreateSwapChain.
 */
package me.elroto.anchorglow.mixin;

import me.elroto.anchorglow.render.AnchorGlowBloomPostProcessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Pauses bloom before VulkanMod recreates its swapchain.
@Pseudo
@Mixin(targets = "net/vulkanmod/vulkan/Renderer", remap = false)
public abstract class VulkanRendererMixin {
    /**
     * require = 0 turns a missing recreateSwapChain target into a silent skip instead of a mixin
     * failure, and remap = false keeps the method name exactly as written.
     */
    @Inject(method = "recreateSwapChain", at = @At("HEAD"), require = 0, remap = false)
    private void anchorglow$releaseBloomTargetsBeforeSwapchainRecreate(CallbackInfo ci) {
        AnchorGlowBloomPostProcessor.beginVulkanResizeCooldown();
    }
}
