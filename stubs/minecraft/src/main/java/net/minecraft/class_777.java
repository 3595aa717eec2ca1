// Stand-in for Minecraft 1.21.1's BakedQuad (class_777): the face it lies on.
package net.minecraft;

public record class_777(class_2350 face) {
}
