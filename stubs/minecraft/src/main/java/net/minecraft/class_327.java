// Stand-in for Minecraft 1.21.1's TextRenderer (class_327): every character is 6 pixels wide and a
// line 9 high.
package net.minecraft;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    /** getWidth. */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
