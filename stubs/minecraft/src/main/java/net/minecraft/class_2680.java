// Stand-in for Minecraft 1.21.1's BlockState (class_2680).
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 getBlock() {
        return block;
    }

    /** isOf. */
    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** getRenderingSeed: fixed per position. */
    public long method_26190(class_2338 pos) {
        return 31L * (31L * pos.method_10263() + pos.method_10264()) + pos.method_10260();
    }
}
