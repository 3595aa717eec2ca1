// Stand-in for Minecraft 1.21.1's Block (class_2248): one state per block, and face culling against
// full opaque neighbours.
package net.minecraft;

public class class_2248 {
    private final boolean opaqueFullCube;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(boolean opaqueFullCube) {
        this.opaqueFullCube = opaqueFullCube;
    }

    /** getDefaultState. */
    public class_2680 method_9564() {
        return defaultState;
    }

    public boolean isOpaqueFullCube() {
        return opaqueFullCube;
    }

    /** shouldDrawSide: a face is hidden by a full opaque block beside it. */
    public static boolean method_9607(class_2680 state, class_1937 world, class_2338 pos, class_2350 side, class_2338 otherPos) {
        return !world.method_8320(otherPos).getBlock().isOpaqueFullCube();
    }
}
