// Stand-in for Minecraft 1.21.1's PlayerEntity (class_1657): an exact position and the block
// position it lies in.
package net.minecraft;

public abstract class class_1657 {
    private double x;
    private double y;
    private double z;

    protected class_1657(double x, double y, double z) {
        setPosition(x, y, z);
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getBlockPos. */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }
}
