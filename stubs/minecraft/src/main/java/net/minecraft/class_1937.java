// Stand-in for Minecraft 1.21.1's World (class_1937): block states at positions between its bottom
// y and its height; positions never set hold air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final int bottomY;
    private final int height;
    private final boolean client;

    protected class_1937(int bottomY, int height, boolean client) {
        this.bottomY = bottomY;
        this.height = height;
        this.client = client;
    }

    /** getBlockState. */
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        if (pos.method_10264() < bottomY || pos.method_10264() >= bottomY + height) return;
        if (state.method_27852(class_2246.field_10124)) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.method_10062(), state);
        }
    }

    /** getBottomY. */
    public int method_31607() {
        return bottomY;
    }

    /** getHeight. */
    public int method_31605() {
        return height;
    }

    /** isClient. */
    public boolean method_8608() {
        return client;
    }
}
