// Stand-in for VulkanMod's DefaultMainPass, the target of the mod's empty pseudo mixin.
package net.vulkanmod.vulkan.pass;

public class DefaultMainPass {
}
