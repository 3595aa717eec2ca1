// Stand-in for Minecraft 1.21.1's DrawContext (class_332). It draws nothing: each fill, text and
// tooltip is recorded in screen coordinates after the matrix transform, and each scissor as given
// (scissor rectangles are in screen coordinates in 1.21.1), so a caller can read what a screen showed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    /** One drawn thing; kind is fill, text, tooltip, scissor or scissor_end. */
    public record Drawn(String kind, float x1, float y1, float x2, float y2, int color, String text) {
        public float centerX() {
            return (x1 + x2) / 2.0F;
        }

        public float centerY() {
            return (y1 + y2) / 2.0F;
        }
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    private final int width;
    private final int height;

    public class_332(int scaledWidth, int scaledHeight) {
        this.width = scaledWidth;
        this.height = scaledHeight;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        add("fill", x1, y1, x2, y2, color, null);
    }

    /** drawTextWithShadow; returns the x after the text. */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        int width = textRenderer.method_1727(text);
        add("text", x, y, x + width, y + textRenderer.field_2000, color, text);
        return x + width;
    }

    /** drawCenteredTextWithShadow. */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    /** drawTooltip. */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        StringBuilder text = new StringBuilder();
        int width = 0;
        for (class_2561 line : lines) {
            if (!text.isEmpty()) text.append('\n');
            text.append(line.getString());
            width = Math.max(width, textRenderer.method_1727(line.getString()));
        }
        add("tooltip", x, y, x + width, y + lines.size() * textRenderer.field_2000, 0xFFFFFFFF, text.toString());
    }

    /** enableScissor. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        drawn.add(new Drawn("scissor", x1, y1, x2, y2, 0, null));
    }

    /** disableScissor. */
    public void method_44380() {
        drawn.add(new Drawn("scissor_end", 0, 0, 0, 0, 0, null));
    }

    private void add(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        Vector3f from = matrices.method_23760().method_23761().transformPosition(new Vector3f(x1, y1, 0.0F));
        Vector3f to = matrices.method_23760().method_23761().transformPosition(new Vector3f(x2, y2, 0.0F));
        drawn.add(new Drawn(kind, Math.min(from.x, to.x), Math.min(from.y, to.y), Math.max(from.x, to.x), Math.max(from.y, to.y), color, text));
    }
}
