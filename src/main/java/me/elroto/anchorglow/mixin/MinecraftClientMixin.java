/*
 * Ties the bloom post-processor to client lifecycle events by injecting at the HEAD of several
 * class_310 methods. Two hooks start the Vulkan resize cooldown, four close bloom outright, one
 * closes it only for a null world, and one prepares shutdown. No hook cancels, so each original
 * method still runs right after the call into AnchorGlowBloomPostProcessor.
 */
package me.elroto.anchorglow.mixin;

import me.elroto.anchorglow.render.AnchorGlowBloomPostProcessor;

import net.minecraft.class_310;
import net.minecraft.class_434;
import net.minecraft.class_437;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin {
    /**
     * Runs before method_15993's body, so the cooldown is already active while that method
     * executes; the focus hook below starts the same cooldown.
     */
    @Inject(method = "method_15993()V", at = @At("HEAD"))
    private void anchorglow$pauseBloomForResolutionChange(CallbackInfo ci) {
        AnchorGlowBloomPostProcessor.beginVulkanResizeCooldown();
    }

    @Inject(method = "method_15995(Z)V", at = @At("HEAD"))
    private void anchorglow$pauseBloomForFocusChange(boolean focused, CallbackInfo ci) {
        AnchorGlowBloomPostProcessor.beginVulkanResizeCooldown();
    }

    /**
     * This hook and the three after it close bloom on four different target methods, so whichever
     * of them runs releases the bloom state.
     */
    @Inject(method = "method_18099()V", at = @At("HEAD"))
    private void anchorglow$closeBloomOnDisconnect(CallbackInfo ci) {
        AnchorGlowBloomPostProcessor.close();
    }

    @Inject(method = "method_56134(Lnet/minecraft/class_437;)V", at = @At("HEAD"))
    private void anchorglow$closeBloomOnDisconnectWithScreen(class_437 screen, CallbackInfo ci) {
        AnchorGlowBloomPostProcessor.close();
    }

    @Inject(method = "method_18096(Lnet/minecraft/class_437;Z)V", at = @At("HEAD"))
    private void anchorglow$closeBloomOnDisconnectWithScreenAndSave(class_437 screen, boolean doSave, CallbackInfo ci) {
        AnchorGlowBloomPostProcessor.close();
    }

    @Inject(method = "method_55505()V", at = @At("HEAD"))
    private void anchorglow$closeBloomOnDisconnected(CallbackInfo ci) {
        AnchorGlowBloomPostProcessor.close();
    }

    @Inject(method = "method_1481(Lnet/minecraft/class_638;Lnet/minecraft/class_434$class_9678;)V", at = @At("HEAD"))
    private void anchorglow$closeBloomOnJoinWorld(class_638 world, class_434.class_9678 reason, CallbackInfo ci) {
        // Only a null world closes bloom; a call with a non-null world leaves the existing bloom
        // state as it is.
        if (world == null) {
            AnchorGlowBloomPostProcessor.close();
        }
    }

    @Inject(method = "method_1490()V", at = @At("HEAD"))
    private void anchorglow$closeBloomOnStop(CallbackInfo ci) {
        // Calls prepareShutdown rather than close, at the start of method_1490.
        AnchorGlowBloomPostProcessor.prepareShutdown();
    }
}
