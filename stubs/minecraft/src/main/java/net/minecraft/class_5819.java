// Stand-in for Minecraft 1.21.1's Random (class_5819).
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random = new Random();

    /** create. */
    public static class_5819 method_43047() {
        return new class_5819();
    }

    /** setSeed. */
    public void method_43052(long seed) {
        random.setSeed(seed);
    }
}
