// Stand-in for Minecraft 1.21.1's GlUniform (class_284): keeps the value last set.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_284 {
    private Number[] values;

    public class_284(String type, int count) {
        this.values = new Number[count];
        Arrays.fill(values, type.equals("int") ? (Number) 0 : (Number) 0.0F);
    }

    public List<Number> values() {
        return List.of(values);
    }

    /** set(float). */
    public void method_1251(float value) {
        values = new Number[]{value};
    }

    /** set(int). */
    public void method_35649(int value) {
        values = new Number[]{value};
    }

    /** set(float, float). */
    public void method_1255(float x, float y) {
        values = new Number[]{x, y};
    }

    /** set(float, float, float, float). */
    public void method_35657(float x, float y, float z, float w) {
        values = new Number[]{x, y, z, w};
    }
}
