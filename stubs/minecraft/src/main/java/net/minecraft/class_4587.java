// Stand-in for Minecraft 1.21.1's MatrixStack (class_4587) over JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    /** push. */
    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().method_23761())));
    }

    /** pop. */
    public void method_22909() {
        stack.pop();
    }

    /** translate. */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** translate. */
    public void method_46416(float x, float y, float z) {
        stack.peek().method_23761().translate(x, y, z);
    }

    /** scale. */
    public void method_22905(float x, float y, float z) {
        stack.peek().method_23761().scale(x, y, z);
    }

    /** peek. */
    public class_4665 method_23760() {
        return stack.peek();
    }

    /**
     * Entries here carry only a position matrix, whereas the game's also hold a normal matrix,
     * which its scale updates too.
     */
    public static final class class_4665 {
        private final Matrix4f position;

        class_4665(Matrix4f position) {
            this.position = position;
        }

        /** getPositionMatrix. */
        public Matrix4f method_23761() {
            return position;
        }
    }
}
