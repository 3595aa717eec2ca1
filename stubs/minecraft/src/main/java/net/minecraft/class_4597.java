// Stand-in for Minecraft 1.21.1's VertexConsumerProvider (class_4597) and its Immediate (class_4598),
// which collects the quads sent to each layer and draws every layer that received some.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** immediate. */
    static class_4598 method_22991(class_9799 allocator) {
        return new class_4598();
    }

    class class_4598 implements class_4597 {
        private final Map<class_1921, QuadCounter> pending = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, ignored -> new QuadCounter());
        }

        /** draw: each layer with quads is started, drawn and ended, as the game draws it. */
        public void method_22993() {
            for (Map.Entry<class_1921, QuadCounter> entry : pending.entrySet()) {
                if (entry.getValue().quads == 0) continue;
                class_1921 layer = entry.getKey();
                layer.startDrawing();
                class_286.draw(layer.getName(), entry.getValue().quads * 4);
                layer.endDrawing();
            }
            pending.clear();
        }
    }

    final class QuadCounter implements class_4588 {
        private int quads;

        @Override
        public void method_22919(class_4587.class_4665 entry, class_777 quad, float red, float green, float blue, float alpha, int light, int overlay) {
            quads++;
        }
    }
}
