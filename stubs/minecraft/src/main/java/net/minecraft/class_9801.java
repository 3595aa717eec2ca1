// Stand-in for Minecraft 1.21.1's BuiltBuffer (class_9801).
package net.minecraft;

public record class_9801(int vertices) {
}
