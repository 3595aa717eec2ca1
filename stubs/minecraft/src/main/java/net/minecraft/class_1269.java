// Stand-in for Minecraft 1.21.1's ActionResult (class_1269).
package net.minecraft;

public enum class_1269 {
    /** PASS. */
    field_5811
}
