// Stand-in for Minecraft 1.21.1's TextFieldWidget (class_342): a one-line text field that edits for
// real: typed characters go in at the cursor, Backspace deletes before it, the arrows move it, the
// text keeps to the maximum length and every change reaches the changed listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;

    private final class_327 textRenderer;
    private int x;
    private int y;
    private int width;
    private int height;
    private String text = "";
    private int cursor;
    private int maxLength = 32;
    private boolean focused;
    private boolean drawsBackground = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** setMaxLength. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) setText(text.substring(0, maxLength));
    }

    /** setDrawsBackground. */
    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /** setFocusUnlocked: whether a click elsewhere may take the focus; the screen decides that here. */
    public void method_1856(boolean focusUnlocked) {
    }

    /** setChangedListener. */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** setText. */
    public void method_1852(String value) {
        setText(value.length() > maxLength ? value.substring(0, maxLength) : value);
        cursor = text.length();
    }

    /** getText. */
    public String method_1882() {
        return text;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    /** setDimensionsAndPosition(width, height, x, y). */
    public void method_55444(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    /** setPlaceholder. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** onClick: the cursor goes to the clicked character. */
    public void method_25348(double mouseX, double mouseY) {
        int column = (int) Math.round((mouseX - textX()) / class_327.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(text.length(), column));
    }

    /** mouseReleased. */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed. */
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (!focused) return false;
        switch (key) {
            case KEY_BACKSPACE -> {
                if (cursor > 0) {
                    cursor--;
                    setText(text.substring(0, cursor) + text.substring(cursor + 1));
                }
            }
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(text.length(), cursor + 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** charTyped: printable characters are written at the cursor while room is left. */
    public boolean method_25400(char chr, int modifiers) {
        if (!focused || chr < ' ' || chr == 127 || text.length() >= maxLength) return false;
        setText(text.substring(0, cursor) + chr + text.substring(cursor));
        cursor++;
        return true;
    }

    /** render: the text, or the placeholder while empty and unfocused. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (drawsBackground) context.method_25294(x, y, x + width, y + height, 0xFF000000);
        if (text.isEmpty() && !focused && placeholder != null) {
            context.method_25303(textRenderer, placeholder.getString(), textX(), textY(), 0xFF707070);
        } else {
            context.method_25303(textRenderer, text, textX(), textY(), 0xFFE0E0E0);
        }
    }

    private int textX() {
        return drawsBackground ? x + 4 : x;
    }

    private int textY() {
        return drawsBackground ? y + (height - 8) / 2 : y;
    }

    private void setText(String value) {
        text = value;
        if (changedListener != null) changedListener.accept(text);
    }
}
