// Stand-in for Minecraft 1.21.1's RenderLayer (class_1921): a named layer whose drawing starts and
// ends each of its phases in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1921 extends class_4668 {
    private class_1921(String name, List<class_4668> phases) {
        super(name, () -> phases.forEach(class_4668::startDrawing), () -> phases.forEach(class_4668::endDrawing));
    }

    /** of(name, format, mode, bufferSize, hasCrumbling, translucent, parameters). */
    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 mode, int bufferSize,
                                          boolean hasCrumbling, boolean translucent, class_4688 parameters) {
        // Format, mode, buffer size, crumbling and translucency are ignored here, while the real
        // method builds them into the layer it returns.
        return new class_1921(name, parameters.phases);
    }

    /** MultiPhaseParameters. */
    public static final class class_4688 {
        private final List<class_4668> phases;

        private class_4688(List<class_4668> phases) {
            this.phases = List.copyOf(phases);
        }

        /** builder. */
        public static class_4689 method_23598() {
            return new class_4689();
        }

        /** MultiPhaseParameters.Builder: keeps the phases in the order they are given. */
        public static final class class_4689 {
            /**
             * Phases keep call order and a repeated kind adds another entry; the real builder
             * keeps one slot per kind, last call winning, and fills unset kinds with defaults.
             */
            private final List<class_4668> phases = new ArrayList<>();

            private class_4689 add(class_4668 phase) {
                phases.add(phase);
                return this;
            }

            public class_4689 method_34577(class_4668 texture) {
                return add(texture);
            }

            public class_4689 method_34578(class_4668 program) {
                return add(program);
            }

            public class_4689 method_23615(class_4668 transparency) {
                return add(transparency);
            }

            public class_4689 method_23604(class_4668 depthTest) {
                return add(depthTest);
            }

            public class_4689 method_23603(class_4668 cull) {
                return add(cull);
            }

            public class_4689 method_23608(class_4668 lightmap) {
                return add(lightmap);
            }

            public class_4689 method_23611(class_4668 overlay) {
                return add(overlay);
            }

            public class_4689 method_23607(class_4668 layering) {
                return add(layering);
            }

            public class_4689 method_23610(class_4668 target) {
                return add(target);
            }

            public class_4689 method_23614(class_4668 texturing) {
                return add(texturing);
            }

            public class_4689 method_23616(class_4668 writeMaskState) {
                return add(writeMaskState);
            }

            /** build(affectsOutline). */
            public class_4688 method_23617(boolean affectsOutline) {
                // affectsOutline is ignored here, unlike the real builder, which uses it to set
                // the layer's outline mode.
                return new class_4688(phases);
            }
        }
    }
}
