/*
 * Empty pseudo mixin; @Pseudo and remap = false let it name a VulkanMod class.
 */
package me.elroto.anchorglow.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net/vulkanmod/vulkan/pass/DefaultMainPass", remap = false)
public abstract class VulkanDefaultMainPassMixin {}
