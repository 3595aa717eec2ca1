// Stand-in for Minecraft 1.21.1's BufferBuilder (class_287): counts the vertices it is given.
package net.minecraft;

public class class_287 {
    private int vertices;

    /** vertex. */
    public class_287 method_22912(float x, float y, float z) {
        vertices++;
        return this;
    }

    /** end. */
    public class_9801 method_60800() {
        return new class_9801(vertices);
    }
}
