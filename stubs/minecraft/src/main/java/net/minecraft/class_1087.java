// Stand-in for Minecraft 1.21.1's BakedModel (class_1087): a full cube has one quad per face and
// none without a face; air has none.
package net.minecraft;

import java.util.List;

public class class_1087 {
    private final boolean cube;

    public class_1087(boolean cube) {
        this.cube = cube;
    }

    /** getQuads. */
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return cube && face != null ? List.of(new class_777(face)) : List.of();
    }
}
