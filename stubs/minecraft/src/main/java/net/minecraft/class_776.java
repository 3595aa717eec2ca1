// Stand-in for Minecraft 1.21.1's BlockRenderManager (class_776): a block's model quads go to the
// provider's buffer for the block's layer.
package net.minecraft;

public class class_776 {
    private static final class_1921 BLOCK_LAYER = class_1921.method_24049("solid", class_290.field_1580, class_293.class_5596.field_27382,
            256, false, false, class_1921.class_4688.method_23598().method_23617(false));
    private final class_5819 random = class_5819.method_43047();

    /** renderBlockAsEntity. */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 provider, int light, int overlay) {
        // Every block draws to one fixed solid layer in this stub, whereas the game picks the
        // layer from the block state.
        class_4588 consumer = provider.getBuffer(BLOCK_LAYER);
        class_1087 model = method_3349(state);
        for (class_2350 direction : class_2350.values()) {
            for (class_777 quad : model.method_4707(state, direction, random)) {
                consumer.method_22919(matrices.method_23760(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, overlay);
            }
        }
        for (class_777 quad : model.method_4707(state, null, random)) {
            consumer.method_22919(matrices.method_23760(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, overlay);
        }
    }

    /** getModel. */
    public class_1087 method_3349(class_2680 state) {
        return new class_1087(!state.method_27852(class_2246.field_10124));
    }
}
