/*
 * Draws and drives an in-game editor panel. Each render pass repaints a hub (vertical scale
 * slider, top buttons, info box, sliding tab strip) and then up to six floating windows, whose
 * positions and sizes live in the shared config's window states. While drawing, every button,
 * slider and window rectangle is recorded into lists. The mouse handlers hit-test against those
 * lists, so input only works after a render has filled them. Edits go straight into the config
 * from AnchorGlowConfigManager.get(). Most are saved at once, while drags save once on release.
 * Three text fields mirror their text into plain string fields used by search, preset saving and
 * pack binding.
 */
package me.elroto.anchorglow.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import me.elroto.anchorglow.config.AnchorGlowColorRule;
import me.elroto.anchorglow.config.AnchorGlowConfig;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.config.AnchorGlowPackBinding;
import me.elroto.anchorglow.config.AnchorGlowPreset;
import me.elroto.anchorglow.config.AnchorGlowWindowState;
import me.elroto.anchorglow.render.AnchorGlowWorldRenderer;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Keeps state across frames: scroll offsets, the selected color, drag bookkeeping and the text
 * fields persist, while the hit lists are rebuilt by each render.
 */
public final class AnchorGlowEditorPanel {
    /**
     * ARGB colors: the top byte is alpha, so the EE panel fills are nearly opaque and the 66 row
     * tints let the panel behind show through.
     */
    private static final int PANEL = 0xEE171A22;
    private static final int PANEL_ALT = 0xEE1D222C;
    private static final int PANEL_ROW = 0x66181C25;
    private static final int PANEL_ROW_ALT = 0x66202732;
    private static final int BUTTON = 0xFF585B61;
    private static final int BUTTON_HOVER = 0xFF70747C;
    private static final int BUTTON_OFF = 0xFF393C43;
    private static final int LINE = 0x66FFFFFF;
    private static final int TEXT = 0xFFECEEF5;
    private static final int MUTED = 0xFF99A0AD;
    private static final int GOOD = 0xFF87E8B5;
    private static final int BAD = 0xFFFF7E9C;
    private static final int GOLD = 0xFFFFD479;
    private static final int SEARCH_BG = 0xD9000000;
    /**
     * Height of the hub's title strip, of every window's drag bar and of a minimized window, so
     * changing it moves all three hit zones together.
     */
    private static final int TITLE_HEIGHT = 18;
    /**
     * Side of the square in a window's bottom-right corner that starts a resize; the grip marks in
     * drawWindow are drawn from the same value.
     */
    private static final int RESIZE_SIZE = 14;
    /**
     * Percent bounds for editorScalePercent, shared by the vertical scale slider's drawing, its
     * mouse mapping and its clamp.
     */
    private static final int MIN_SCALE = 60;
    private static final int MAX_SCALE = 180;

    /**
     * Rebuilt by every render. mouseClicked walks buttons and sliders in insertion order, so where
     * areas overlap the one drawn earliest gets the click.
     */
    private final ArrayList<ButtonArea> buttons = new ArrayList<>();
    private final ArrayList<SliderArea> sliders = new ArrayList<>();
    /**
     * Stored in draw order; hit tests walk it backwards so the last-drawn, visually topmost window
     * is tested first.
     */
    private final ArrayList<WindowArea> windows = new ArrayList<>();

    /**
     * Created lazily by ensureFields, so these stay null until the first render or click.
     */
    private class_342 searchField;
    private class_342 presetNameField;
    private class_342 packIdField;
    /**
     * Mirrors of the three fields' text, kept in sync by the fields' listeners and by the key and
     * click handlers; search filters color rows, presetName feeds Save As.
     */
    private String search = "";
    private String presetName = "My Anchor Glow";
    private String packId = "";
    /**
     * Lower-cased pack id picked in the Pack Binding window; the next preset loaded from the list
     * is bound to it and this is then cleared.
     */
    private String pendingPackBindingId = "";
    /**
     * Empty when nothing is being dragged; otherwise "drag_window", "resize_window" or the id of
     * the slider under drag.
     */
    private String dragging = "";
    private String activeWindow = "";
    /**
     * Press position and the window's starting geometry; mouseDragged derives the new value from
     * these absolute values rather than summing deltas, so rounding cannot drift.
     */
    private int dragStartX;
    private int dragStartY;
    private int startX;
    private int startY;
    private int startW;
    private int startH;
    /**
     * Scroll offsets in pixels. Mouse wheel handling only floors them at zero; each list clamps
     * its own upper bound when it draws.
     */
    private double colorScroll;
    private double presetScroll;
    private double bindingScroll;
    private double tabScroll;
    /**
     * Index into the active preset's full color list, not into the filtered rows; selectedRule
     * pulls it back into range whenever it is read.
     */
    private int selectedColorIndex;
    /**
     * Hub layout from the latest render; while it is null, mouseClicked and mouseScrolled return
     * false and clampWindow does nothing.
     */
    private Layout lastLayout;
    /**
     * Cleared at the start of render; whichever draw step sets it last in a frame wins.
     */
    private String tooltip = "";
    /**
     * Geometry of the vertical scale slider, computed in drawHub before the slider is drawn.
     */
    private int scaleX;
    private int scaleY;
    private int scaleH;
    /**
     * True only while renderFloatingWindowsOnly runs, making windowDisplay use the stored window
     * state unchanged.
     */
    private boolean suppressWindowClamp;
    /**
     * Maps panel coordinates to screen coordinates for clipping, set through setScreenTransform.
     */
    private int screenOriginX;
    private int screenOriginY;
    private float screenScale = 1.0F;

    /**
     * Stores the panel-to-screen mapping used by enableEditorScissor; the 0.01 floor keeps the
     * scale positive even if zero or a negative value is passed.
     */
    public void setScreenTransform(int originX, int originY, float scale) {
        screenOriginX = originX;
        screenOriginY = originY;
        screenScale = Math.max(0.01F, scale);
    }

    /**
     * Full render including the floating windows.
     */
    public void render(class_332 context, Layout layout, int mouseX, int mouseY, float delta) {
        render(context, layout, mouseX, mouseY, delta, true);
    }

    /**
     * Clears the hit lists before drawing so areas from the previous frame cannot be clicked. The
     * hub is drawn before the windows, so windows paint over it and are recorded last, which makes
     * them topmost for hit tests. The tooltip is drawn after everything so it stays on top.
     */
    public void render(class_332 context, Layout layout, int mouseX, int mouseY, float delta, boolean drawFloatingWindows) {
        this.lastLayout = layout;
        this.tooltip = "";
        buttons.clear();
        sliders.clear();
        windows.clear();
        // The Colors and Presets windows place and draw the text fields, so they must exist before
        // any drawing.
        ensureFields();

        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        context.method_25294(layout.x(), layout.y(), layout.x() + layout.width(), layout.y() + layout.height(), PANEL);
        context.method_25294(layout.x(), layout.y(), layout.x() + layout.width(), layout.y() + TITLE_HEIGHT, PANEL_ALT);
        outline(context, layout.x(), layout.y(), layout.width(), layout.height(), LINE);

        class_327 textRenderer = textRenderer();
        context.method_25303(textRenderer, "Anchor Glow Editor", layout.x() + 8, layout.y() + 5, TEXT);
        String hint = AnchorGlowRuntime.isPickingColor() ? "click an anchor pixel" : "drag title bar, resize corner";
        // The hint is trimmed to leave 126 pixels for the title and right-aligned 10 pixels from
        // the edge, but never placed left of x+116. Example: width 300 and a 150-pixel hint give x
        // = layout.x + max(116, 140) = +140.
        String trimmedHint = trim(hint, layout.width() - 126);
        context.method_25303(textRenderer, trimmedHint, layout.x() + Math.max(116, layout.width() - 10 - textRenderer.method_1727(trimmedHint)), layout.y() + 5, AnchorGlowRuntime.isPickingColor() ? GOLD : MUTED);

        drawHub(context, layout, mouseX, mouseY, config);
        if (drawFloatingWindows) {
            drawFloatingWindows(context, layout, mouseX, mouseY);
        }

        // Two thin bars forming the corner grip at the hub's bottom-right.
        context.method_25294(layout.x() + layout.width() - 12, layout.y() + layout.height() - 3, layout.x() + layout.width() - 3, layout.y() + layout.height() - 1, MUTED);
        context.method_25294(layout.x() + layout.width() - 3, layout.y() + layout.height() - 12, layout.x() + layout.width() - 1, layout.y() + layout.height() - 3, MUTED);
        drawTooltip(context, textRenderer, mouseX, mouseY);
    }

    /**
     * Draws just the windows with window clamping turned off. Unlike render, the hit lists and
     * tooltip are not cleared here, so the window areas are appended to what the previous render
     * recorded. The finally block resets the flag even if drawing throws.
     */
    public void renderFloatingWindowsOnly(class_332 context, Layout layout, int mouseX, int mouseY) {
        ensureFields();
        suppressWindowClamp = true;
        try {
            drawFloatingWindows(context, layout, mouseX, mouseY);
            drawTooltip(context, textRenderer(), mouseX, mouseY);
        } finally {
            suppressWindowClamp = false;
        }
    }

    /**
     * Call order sets the stacking: Picker is drawn last, so it sits on top and is hit-tested
     * first.
     */
    private void drawFloatingWindows(class_332 context, Layout layout, int mouseX, int mouseY) {
        drawWindow(context, layout, "colors", "Colors", mouseX, mouseY, this::drawColorsWindow);
        drawWindow(context, layout, "presets", "Presets", mouseX, mouseY, this::drawPresetsWindow);
        drawWindow(context, layout, "pack_binding", "Pack Binding", mouseX, mouseY, this::drawPackBindingWindow);
        drawWindow(context, layout, "settings", "Settings", mouseX, mouseY, this::drawSettingsWindow);
        drawWindow(context, layout, "performance", "Performance", mouseX, mouseY, this::drawPerformanceWindow);
        drawWindow(context, layout, "picker", "Picker", mouseX, mouseY, this::drawPickerWindow);
    }

    /**
     * Draws the tooltip 10 pixels right of and below the cursor; a blank tooltip draws nothing.
     */
    private void drawTooltip(class_332 context, class_327 textRenderer, int mouseX, int mouseY) {
        if (!tooltip.isBlank()) {
            context.method_51434(textRenderer, List.of(class_2561.method_43470(tooltip)), mouseX + 10, mouseY + 10);
        }
    }

    /**
     * Handles a press in a fixed order: a click outside both the hub and all windows unfocuses and
     * is refused; then the topmost window's controls, then the text fields, then buttons, then
     * sliders.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        ensureFields();
        if (lastLayout == null) {
            return false;
        }

        boolean insideLayout = inside(mouseX, mouseY, lastLayout.x(), lastLayout.y(), lastLayout.width(), lastLayout.height());
        boolean insideWindow = containsFloatingWindow(mouseX, mouseY);
        if (!insideLayout && !insideWindow) {
            blur();
            return false;
        }

        // Only the topmost window containing the cursor is examined. Its minimize box, close box,
        // resize grip and title bar are tried in that order, and the break stops lower windows
        // from taking the click.
        for (int i = windows.size() - 1; i >= 0; i--) {
            WindowArea window = windows.get(i);
            if (inside(mouseX, mouseY, window.x(), window.y(), window.w(), window.h())) {
                AnchorGlowWindowState state = AnchorGlowConfigManager.get().windows.get(window.id());
                if (state != null) {
                    // These boxes match those painted in drawWindow: 16x14 at w-42 for minimize
                    // and at w-22 for close.
                    if (inside(mouseX, mouseY, window.x() + window.w() - 42, window.y() + 2, 16, 14)) {
                        state.minimized = !state.minimized;
                        AnchorGlowConfigManager.save();
                        return true;
                    }
                    if (inside(mouseX, mouseY, window.x() + window.w() - 22, window.y() + 2, 16, 14)) {
                        state.open = false;
                        AnchorGlowConfigManager.save();
                        return true;
                    }
                    // The resize grip only works when the window is expanded. The displayed
                    // rectangle, which windowDisplay may have clamped, is first copied into the
                    // state so the resize starts from what is on screen, not from stored values.
                    if (!state.minimized && inside(mouseX, mouseY, window.x() + window.w() - RESIZE_SIZE, window.y() + window.h() - RESIZE_SIZE, RESIZE_SIZE, RESIZE_SIZE)) {
                        state.x = window.x() - lastLayout.x();
                        state.y = window.y() - lastLayout.y();
                        state.width = window.w();
                        state.height = window.h();
                        dragging = "resize_window";
                        activeWindow = window.id();
                        // The double coordinates are truncated to int here; later drag math rounds
                        // the difference from these.
                        dragStartX = (int) mouseX;
                        dragStartY = (int) mouseY;
                        startW = state.width;
                        startH = state.height;
                        return true;
                    }
                    if (inside(mouseX, mouseY, window.x(), window.y(), window.w(), TITLE_HEIGHT)) {
                        state.x = window.x() - lastLayout.x();
                        state.y = window.y() - lastLayout.y();
                        dragging = "drag_window";
                        activeWindow = window.id();
                        dragStartX = (int) mouseX;
                        dragStartY = (int) mouseY;
                        startX = state.x;
                        startY = state.y;
                        return true;
                    }
                    // A click in the window body falls through to the field, button and slider
                    // checks below.
                    break;
                }
            }
        }

        // A click in a field gives it sole focus, forwards the click so the cursor moves, and
        // refreshes the mirrored text.
        if (searchField != null && inside(mouseX, mouseY, searchField.method_46426(), searchField.method_46427(), searchField.method_25368(), searchField.method_25364())) {
            focusOnly(searchField);
            searchField.method_25348(mouseX, mouseY);
            search = searchField.method_1882();
            return true;
        }
        if (presetNameField != null && inside(mouseX, mouseY, presetNameField.method_46426(), presetNameField.method_46427(), presetNameField.method_25368(), presetNameField.method_25364())) {
            focusOnly(presetNameField);
            presetNameField.method_25348(mouseX, mouseY);
            presetName = presetNameField.method_1882();
            return true;
        }
        if (packIdField != null && inside(mouseX, mouseY, packIdField.method_46426(), packIdField.method_46427(), packIdField.method_25368(), packIdField.method_25364())) {
            focusOnly(packIdField);
            packIdField.method_25348(mouseX, mouseY);
            packId = packIdField.method_1882();
            return true;
        }
        // Any click that misses all three fields removes their focus before buttons run.
        blurTextFields();

        for (ButtonArea button : buttons) {
            if (inside(mouseX, mouseY, button.x(), button.y(), button.w(), button.h())) {
                button.action().run();
                return true;
            }
        }

        // Pressing a slider starts a drag on it and applies the value at once, so a click without
        // movement still sets the value.
        for (SliderArea slider : sliders) {
            if (inside(mouseX, mouseY, slider.x(), slider.y(), slider.w(), slider.h())) {
                dragging = slider.id();
                updateSlider(slider, mouseX, mouseY);
                return true;
            }
        }
        // Returns true even when nothing was hit, so clicks inside the panel or a window are
        // consumed and do not reach whatever is underneath.
        return true;
    }

    /**
     * Same behavior as mouseClicked.
     */
    public boolean mouseClickedGlobal(double mouseX, double mouseY, int mouseButton) {
        return mouseClicked(mouseX, mouseY, mouseButton);
    }

    /**
     * Uses the window rectangles from the last render, including minimized windows at title
     * height.
     */
    public boolean containsFloatingWindow(double mouseX, double mouseY) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            WindowArea window = windows.get(i);
            if (inside(mouseX, mouseY, window.x(), window.y(), window.w(), window.h())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releasing after any drag clears the drag state and saves the config once, covering all the
     * edits made while dragging; otherwise the release goes to the fields.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int mouseButton) {
        if (!dragging.isBlank()) {
            dragging = "";
            activeWindow = "";
            AnchorGlowConfigManager.save();
            return true;
        }
        if (searchField != null && searchField.method_25406(mouseX, mouseY, mouseButton)) {
            return true;
        }
        if (presetNameField != null && presetNameField.method_25406(mouseX, mouseY, mouseButton)) {
            return true;
        }
        if (packIdField != null && packIdField.method_25406(mouseX, mouseY, mouseButton)) {
            return true;
        }
        return false;
    }

    /**
     * Moves or resizes the active window, or updates the dragged slider. It returns true while any
     * drag is active, even if the target is gone.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int mouseButton, double offsetX, double offsetY) {
        if (dragging.isBlank()) {
            return false;
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        if (dragging.equals("drag_window")) {
            AnchorGlowWindowState state = config.windows.get(activeWindow);
            if (state != null) {
                // Example: startX 40, press at x 100, mouse now at 130.6 gives round(30.6) = 31,
                // so state.x = 71 before clampWindow limits it to the screen.
                state.x = startX + (int) Math.round(mouseX - dragStartX);
                state.y = startY + (int) Math.round(mouseY - dragStartY);
                clampWindow(state);
            }
            return true;
        }
        if (dragging.equals("resize_window")) {
            AnchorGlowWindowState state = config.windows.get(activeWindow);
            if (state != null) {
                // The 210..620 by 120..520 limits match the outer caps in windowDisplay and
                // clampWindow; clampWindow may shrink them further on small screens.
                state.width = AnchorGlowConfig.clamp(startW + (int) Math.round(mouseX - dragStartX), 210, 620);
                state.height = AnchorGlowConfig.clamp(startH + (int) Math.round(mouseY - dragStartY), 120, 520);
                clampWindow(state);
            }
            return true;
        }
        // The slider is found by id in the current frame's list, so the value maps against where
        // the slider is drawn now.
        for (SliderArea slider : sliders) {
            if (slider.id().equals(dragging)) {
                updateSlider(slider, mouseX, mouseY);
                return true;
            }
        }
        return true;
    }

    /**
     * Routes wheel input to the tab strip or to the topmost window's list, and consumes it
     * anywhere inside the panel or a window.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (lastLayout == null) {
            return false;
        }
        boolean insideLayout = inside(mouseX, mouseY, lastLayout.x(), lastLayout.y(), lastLayout.width(), lastLayout.height());
        boolean insideWindow = containsFloatingWindow(mouseX, mouseY);
        if (!insideLayout && !insideWindow) {
            return false;
        }
        // A strip across the hub's upper area swallows the scroll without changing anything.
        if (insideLayout && inside(mouseX, mouseY, lastLayout.x() + 30, lastLayout.y() + 38, lastLayout.width() - 44, 28)) {
            return true;
        }
        // This rectangle must match where drawHub puts the tabs: x+26, y+28 plus 28 plus 52 =
        // y+108, width-38, and 25 tall to cover the strip and its scrollbar.
        int tabX = lastLayout.x() + 26;
        int tabY = lastLayout.y() + 108;
        int tabW = lastLayout.width() - 38;
        if (inside(mouseX, mouseY, tabX, tabY, tabW, 25)) {
            // Both wheel axes slide the strip, 34 pixels per notch; scrolling up moves toward the
            // first tab. The upper limit is applied by drawTabs on the next frame.
            tabScroll = Math.max(0, tabScroll - verticalAmount * 34 - horizontalAmount * 34);
            return true;
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        // Only the topmost window under the cursor is used. Colors, Presets and Pack Binding
        // scroll 22 pixels per notch; other windows just consume the event.
        for (int i = windows.size() - 1; i >= 0; i--) {
            WindowArea window = windows.get(i);
            AnchorGlowWindowState state = config.windows.get(window.id());
            if (state == null || !inside(mouseX, mouseY, window.x(), window.y(), window.w(), window.h())) {
                continue;
            }
            if (window.id().equals("colors")) {
                colorScroll = Math.max(0, colorScroll - verticalAmount * 22);
            } else if (window.id().equals("presets")) {
                presetScroll = Math.max(0, presetScroll - verticalAmount * 22);
            } else if (window.id().equals("pack_binding")) {
                bindingScroll = Math.max(0, bindingScroll - verticalAmount * 22);
            }
            return true;
        }
        return true;
    }

    /**
     * Keys go only to the focused field. focusOnly lets at most one field hold focus through
     * clicks, and any key is consumed while a field is focused.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (searchField != null && searchField.method_25370()) {
            searchField.method_25404(keyCode, scanCode, modifiers);
            search = searchField.method_1882();
            return true;
        }
        if (presetNameField != null && presetNameField.method_25370()) {
            presetNameField.method_25404(keyCode, scanCode, modifiers);
            presetName = presetNameField.method_1882();
            return true;
        }
        if (packIdField != null && packIdField.method_25370()) {
            packIdField.method_25404(keyCode, scanCode, modifiers);
            packId = packIdField.method_1882();
            return true;
        }
        return false;
    }

    /**
     * Typed characters follow the same rule as keyPressed: only the focused field receives them
     * and its text is mirrored back.
     */
    public boolean charTyped(char chr, int modifiers) {
        if (searchField != null && searchField.method_25370()) {
            searchField.method_25400(chr, modifiers);
            search = searchField.method_1882();
            return true;
        }
        if (presetNameField != null && presetNameField.method_25370()) {
            presetNameField.method_25400(chr, modifiers);
            presetName = presetNameField.method_1882();
            return true;
        }
        if (packIdField != null && packIdField.method_25370()) {
            packIdField.method_25400(chr, modifiers);
            packId = packIdField.method_1882();
            return true;
        }
        return false;
    }

    /**
     * Drops field focus and cancels any drag. Unlike mouseReleased it does not save, so values
     * changed during the drag stay only in the in-memory config.
     */
    public void blur() {
        blurTextFields();
        dragging = "";
        activeWindow = "";
    }

    /**
     * The color is first stored in the runtime and read back, so the rule gets the runtime's
     * version. Alpha is stripped: a value of 0xFF12AB34 becomes a rule named "Picked #12AB34" with
     * color 0x12AB34. The new rule is then selected and the config saved.
     */
    public void addPickedColor(int color) {
        AnchorGlowRuntime.setPickedColor(color);
        int normalized = AnchorGlowRuntime.pickedColor();
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        AnchorGlowPreset preset = config.activePreset();
        preset.colors.add(new AnchorGlowColorRule("Picked #" + String.format(Locale.ROOT, "%06X", normalized & 0x00FFFFFF), normalized & 0x00FFFFFF, 18, 100, true));
        selectedColorIndex = Math.max(0, preset.colors.size() - 1);
        AnchorGlowConfigManager.save();
    }

    /**
     * Blocking wrapper: the one-slot array lets the lambda write a result. The overload below
     * invokes the consumer before returning, and the array starts at the current picked color.
     */
    public static int pickScreenColor(int mouseX, int mouseY) {
        int[] picked = new int[]{AnchorGlowRuntime.pickedColor()};
        pickScreenColor(mouseX, mouseY, color -> picked[0] = color);
        return picked[0];
    }

    /**
     * Samples a 5x5 patch of the rendered frame around the cursor and passes its average RGB to
     * the consumer. The image is closed by try-with-resources. Any failure passes the current
     * picked color instead.
     */
    public static void pickScreenColor(int mouseX, int mouseY, IntConsumer consumer) {
        class_310 client = class_310.method_1551();
        int fallback = AnchorGlowRuntime.pickedColor();
        try (class_1011 image = class_318.method_1663(client.method_1522())) {
            int r = 0;
            int g = 0;
            int b = 0;
            int used = 0;
            // The scaled window size is floored at 1 so the coordinate mapping below cannot divide
            // by zero.
            int scaledW = Math.max(1, client.method_22683().method_4486());
            int scaledH = Math.max(1, client.method_22683().method_4502());
            // Converts GUI coordinates to image pixels. Example: image width 1920, scaled width
            // 960, mouseX 400 gives 400*1920/960 = 800, clamped into the image.
            int centerX = AnchorGlowConfig.clamp(mouseX * image.method_4307() / scaledW, 0, image.method_4307() - 1);
            int centerY = AnchorGlowConfig.clamp(mouseY * image.method_4323() / scaledH, 0, image.method_4323() - 1);
            // Offsets -2..2 on both axes give 25 samples; near the image edge the clamp repeats
            // border pixels instead of leaving the image.
            for (int oy = -2; oy <= 2; oy++) {
                for (int ox = -2; ox <= 2; ox++) {
                    int x = AnchorGlowConfig.clamp(centerX + ox, 0, image.method_4307() - 1);
                    int y = AnchorGlowConfig.clamp(centerY + oy, 0, image.method_4323() - 1);
                    // The mask order treats the pixel as ABGR: red is the low byte and blue is
                    // bits 16-23.
                    int abgr = image.method_4315(x, y);
                    int cr = abgr & 0xFF;
                    int cg = (abgr >> 8) & 0xFF;
                    int cb = (abgr >> 16) & 0xFF;
                    // Strongly red pixels (red above 220, green and blue below 80) are left out of
                    // the average; if all 25 are left out, the fallback color is reported.
                    if (cr > 220 && cg < 80 && cb < 80) {
                        continue;
                    }
                    r += cr;
                    g += cg;
                    b += cb;
                    used++;
                }
            }
            int picked = fallback;
            if (used > 0) {
                // Integer averages packed as 0xRRGGBB with no alpha. Example: a red sum of 2500
                // over 25 samples gives red 100.
                picked = ((r / used) << 16) | ((g / used) << 8) | (b / used);
            }
            consumer.accept(picked);
        } catch (Throwable ignored) {
            consumer.accept(fallback);
        }
    }

    /**
     * The scale slider sits at the hub's left edge and is at least 70 tall. The buttons, info box
     * and tabs start 26 pixels in, at x+26.
     */
    private void drawHub(class_332 context, Layout layout, int mouseX, int mouseY, AnchorGlowConfig config) {
        class_327 textRenderer = textRenderer();
        this.scaleX = layout.x() + 7;
        this.scaleY = layout.y() + 28;
        this.scaleH = Math.max(70, layout.height() - 46);

        drawVerticalScaleSlider(context, textRenderer, mouseX, mouseY, config);

        int x = layout.x() + 26;
        int y = layout.y() + 28;
        int w = layout.width() - 38;
        int rowY = y;
        // The top-row buttons are laid left to right, each as wide as its label needs, with
        // 10-pixel gaps.
        int closeW = compactWidth("Save & Close");
        // Turns editorMode off, saves, then calls method_1507(null) on the client instance.
        addButton(context, x, rowY, closeW, 20, "Save & Close", mouseX, mouseY, () -> {
            config.editorMode = false;
            AnchorGlowConfigManager.save();
            class_310.method_1551().method_1507(null);
        }, true);
        int enabledW = compactWidth(config.enabled ? "Enabled" : "Disabled");
        addButton(context, x + closeW + 10, rowY, enabledW, 20, config.enabled ? "Enabled" : "Disabled", mouseX, mouseY, () -> {
            config.enabled = !config.enabled;
            AnchorGlowConfigManager.save();
        }, config.enabled);
        // After the reset, the preset name is read back from the config because the reset may
        // change it. The field and the color selection are synced to it, and a fast scan is
        // requested.
        addButton(context, x + closeW + enabledW + 20, rowY, compactWidth("Reset All settings"), 20, "Reset All settings", mouseX, mouseY, () -> {
            AnchorGlowConfigManager.resetSettingsKeepPresetsAndPackBindings();
            presetName = AnchorGlowConfigManager.get().activePresetName;
            if (presetNameField != null) {
                presetNameField.method_1852(presetName);
            }
            selectedColorIndex = 0;
            AnchorGlowRuntime.requestFastScan();
        }, true);

        // Info box 28 below the buttons and 42 tall; the tabs start 52 below it. mouseScrolled
        // repeats this y+108 offset.
        int infoY = rowY + 28;
        context.method_25294(x, infoY, x + w, infoY + 42, 0x77000000);
        outline(context, x, infoY, w, 42, LINE);
        context.method_25303(textRenderer, trim("Preset: " + config.activePresetName, w - 14), x + 7, infoY + 6, TEXT);
        context.method_25303(textRenderer, trim("Anchors nearby: " + AnchorGlowRuntime.anchorsNearby() + "   Pack: " + AnchorGlowRuntime.activePackKey(), w - 14), x + 7, infoY + 23, MUTED);

        int tabsY = infoY + 52;
        drawTabs(context, textRenderer, x, tabsY, w, mouseX, mouseY, config);
    }

    /**
     * Tabs slide sideways inside width w. Every tab button records a click area that opens its
     * window.
     */
    private void drawTabs(class_332 context, class_327 textRenderer, int x, int y, int w, int mouseX, int mouseY, AnchorGlowConfig config) {
        String[] ids = {"colors", "presets", "pack_binding", "settings", "performance", "picker"};
        String[] names = {"Colors", "Presets", "Pack Binding", "Settings", "Performance", "Picker"};
        int total = 0;
        // Each tab is compactWidth+10 wide with a 6-pixel gap, so adding 16 per tab gives the
        // exact strip length.
        for (String name : names) {
            total += compactWidth(name) + 16;
        }
        // This is where the upper scroll limit is enforced, since mouseScrolled only floors
        // tabScroll at zero.
        int maxScroll = Math.max(0, total - w);
        tabScroll = clamp(tabScroll, 0, maxScroll);
        int cursor = x - (int) Math.round(tabScroll);

        // Clips tab drawing to the strip, 24 pixels tall, in screen space.
        enableEditorScissor(context, x, y, x + w, y + 24);
        for (int i = 0; i < ids.length; i++) {
            AnchorGlowWindowState state = config.windows.get(ids[i]);
            int buttonW = compactWidth(names[i]) + 10;
            // Open, expanded windows get the lit color; hover overrides either state.
            int color = state != null && state.open && !state.minimized ? BUTTON : BUTTON_OFF;
            if (inside(mouseX, mouseY, cursor, y, buttonW, 20)) {
                color = BUTTON_HOVER;
            }
            context.method_25294(cursor, y, cursor + buttonW, y + 20, color);
            outline(context, cursor, y, buttonW, 20, LINE);
            context.method_25300(textRenderer, names[i], cursor + buttonW / 2, y + 6, TEXT);
            String id = ids[i];
            // The window state is looked up by id at click time. Clicking opens the window and
            // expands it if minimized.
            buttons.add(new ButtonArea(cursor, y, buttonW, 20, () -> {
                AnchorGlowWindowState target = AnchorGlowConfigManager.get().windows.get(id);
                if (target != null) {
                    target.open = true;
                    target.minimized = false;
                    AnchorGlowConfigManager.save();
                }
            }));
            cursor += buttonW + 6;
        }
        context.method_44380();

        if (maxScroll > 0) {
            int barY = y + 22;
            context.method_25294(x, barY, x + w, barY + 2, 0xAA000000);
            // The thumb is proportional to the visible share. Example: w 300, total 450 gives
            // thumbW 200 and maxScroll 150; tabScroll 75 then puts thumbX at x + round(100 * 0.5)
            // = x+50.
            int thumbW = Math.max(18, (int) Math.round(w * ((double) w / total)));
            int thumbX = x + (int) Math.round((w - thumbW) * (tabScroll / maxScroll));
            context.method_25294(thumbX, barY, thumbX + thumbW, barY + 2, 0xFFD7DAE3);
            if (inside(mouseX, mouseY, x, y, w, 25)) {
                tooltip = "Scroll over the tabs to slide sideways.";
            }
        }
    }

    /**
     * Draws one floating window relative to the hub layout. A missing or closed state draws
     * nothing and records no area, so it cannot catch clicks.
     */
    private void drawWindow(class_332 context, Layout layout, String id, String title, int mouseX, int mouseY, WindowBody body) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        AnchorGlowWindowState state = config.windows.get(id);
        if (state == null || !state.open) {
            return;
        }
        WindowDisplay display = windowDisplay(layout, state);
        int x = layout.x() + display.x();
        int y = layout.y() + display.y();
        int w = display.w();
        int h = state.minimized ? TITLE_HEIGHT : display.h();
        // The window's area is recorded before its body adds any buttons or sliders.
        windows.add(new WindowArea(id, x, y, w, h));
        context.method_25294(x, y, x + w, y + h, PANEL);
        context.method_25294(x, y, x + w, y + TITLE_HEIGHT, PANEL_ALT);
        outline(context, x, y, w, h, LINE);

        class_327 textRenderer = textRenderer();
        context.method_25303(textRenderer, title, x + 7, y + 5, TEXT);
        // Minimize and close boxes; mouseClicked tests exactly these rectangles.
        context.method_25294(x + w - 42, y + 2, x + w - 26, y + 16, BUTTON_OFF);
        context.method_25300(textRenderer, state.minimized ? "+" : "-", x + w - 34, y + 5, TEXT);
        context.method_25294(x + w - 22, y + 2, x + w - 6, y + 16, BUTTON_OFF);
        context.method_25300(textRenderer, "x", x + w - 14, y + 5, TEXT);
        if (!state.minimized) {
            // The body gets an 8-pixel margin below the title. Example: a 300x200 window gives the
            // body a 284x166 area starting at x+8, y+26.
            body.draw(context, x + 8, y + TITLE_HEIGHT + 8, w - 16, h - TITLE_HEIGHT - 16, mouseX, mouseY);
            context.method_25294(x + w - RESIZE_SIZE + 2, y + h - 3, x + w - 3, y + h - 1, MUTED);
            context.method_25294(x + w - 3, y + h - RESIZE_SIZE + 2, x + w - 1, y + h - 3, MUTED);
        }
    }

    /**
     * Search field, Add and Pick buttons, the filtered rule list, then an editor for the selected
     * rule below the list.
     */
    private void drawColorsWindow(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        AnchorGlowPreset preset = config.activePreset();
        // The shared search field is moved into this window every frame.
        updateField(searchField, x, y, w, "Search colors");
        drawField(context, searchField, mouseX, mouseY, 0.0F);

        int buttonY = y + 26;
        addButton(context, x, buttonY, compactWidth("Add"), 20, "Add", mouseX, mouseY, () -> {
            preset.colors.add(new AnchorGlowColorRule("Glow Color", AnchorGlowRuntime.pickedColor(), 20, 100, true));
            selectedColorIndex = preset.colors.size() - 1;
            AnchorGlowConfigManager.save();
        }, true);
        // While picking, the button reads "Picking" and uses the dim color, yet it stays
        // clickable.
        addButton(context, x + 54, buttonY, compactWidth("Pick"), 20, AnchorGlowRuntime.isPickingColor() ? "Picking" : "Pick", mouseX, mouseY, () -> AnchorGlowRuntime.setPickingColor(true), !AnchorGlowRuntime.isPickingColor());

        int listY = buttonY + 28;
        // The list takes the height left after reserving 242 pixels for the controls, with a floor
        // of 64. Example: a body 400 tall gives a 158-pixel list.
        int listH = Math.max(64, h - 242);
        drawColorRows(context, x, listY, w, listH, mouseX, mouseY, preset);

        AnchorGlowColorRule selected = selectedRule(preset);
        if (selected != null) {
            int editorY = listY + listH + 8;
            drawColorSwatch(context, x, editorY, 28, 18, selected.color);
            context.method_25303(textRenderer(), trim(selected.name, w - 38), x + 34, editorY + 5, TEXT);
            addButton(context, x, editorY + 24, compactWidth(selected.naturalGlowEnabled ? "Glow ON" : "Glow OFF"), 18, selected.naturalGlowEnabled ? "Glow ON" : "Glow OFF", mouseX, mouseY, () -> {
                selected.naturalGlowEnabled = !selected.naturalGlowEnabled;
                AnchorGlowConfigManager.save();
            }, selected.naturalGlowEnabled);
            // The Math.min offsets pull the toggle buttons left in narrow windows.
            addButton(context, x + Math.min(w - 94, 86), editorY + 24, compactWidth(selected.bloomEnabled ? "Bloom ON" : "Bloom OFF"), 18, selected.bloomEnabled ? "Bloom ON" : "Bloom OFF", mouseX, mouseY, () -> {
                selected.bloomEnabled = !selected.bloomEnabled;
                AnchorGlowConfigManager.save();
            }, selected.bloomEnabled);
            addButton(context, x + Math.min(w - 92, 178), editorY + 24, compactWidth(selected.separateBloomSettings ? "Separate ON" : "Separate OFF"), 18, selected.separateBloomSettings ? "Separate ON" : "Separate OFF", mouseX, mouseY, () -> {
                selected.separateBloomSettings = !selected.separateBloomSettings;
                AnchorGlowConfigManager.save();
            }, selected.separateBloomSettings);
            // Slider ids must match the cases in updateSlider, which writes to the selected rule;
            // the rows are 24 pixels apart.
            drawSlider(context, new SliderArea("color_threshold", x, editorY + 48, w, 20, 1, 100), "Glow Threshold", selected.threshold, v -> v + "%", mouseX, mouseY);
            drawSlider(context, new SliderArea("color_strength", x, editorY + 72, w, 20, 0, 300), "Glow Strength", selected.strength, v -> v + "%", mouseX, mouseY);
            // With separate bloom settings, bloom threshold and strength are added, and the spread
            // and thickness sliders move down two rows under the same ids.
            if (selected.separateBloomSettings) {
                drawSlider(context, new SliderArea("color_bloom_threshold", x, editorY + 96, w, 20, 1, 100), "Bloom Threshold", selected.bloomThreshold, v -> v + "%", mouseX, mouseY);
                drawSlider(context, new SliderArea("color_bloom_strength", x, editorY + 120, w, 20, 0, 300), "Bloom Strength", selected.bloomStrength, v -> v + "%", mouseX, mouseY);
                drawSlider(context, new SliderArea("color_bloom_spread", x, editorY + 144, w, 20, 1, 100), "Bloom Spread", selected.bloomSpread, v -> v + "%", mouseX, mouseY);
                drawSlider(context, new SliderArea("color_bloom_thickness", x, editorY + 168, w, 20, 0, 300), "Bloom Thickness", selected.bloomThickness, v -> v + "%", mouseX, mouseY);
            } else {
                drawSlider(context, new SliderArea("color_bloom_spread", x, editorY + 96, w, 20, 1, 100), "Bloom Spread", selected.bloomSpread, v -> v + "%", mouseX, mouseY);
                drawSlider(context, new SliderArea("color_bloom_thickness", x, editorY + 120, w, 20, 0, 300), "Bloom Thickness", selected.bloomThickness, v -> v + "%", mouseX, mouseY);
            }
        }
    }

    /**
     * Draws the scrolling rows for rules that match the search. Rows carry indexes into the full
     * color list, so selection and row buttons act on the real rule.
     */
    private void drawColorRows(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY, AnchorGlowPreset preset) {
        context.method_25294(x, y, x + w, y + h, 0x990A0C10);
        outline(context, x, y, w, h, LINE);
        int rowH = 23;
        List<Integer> indexes = filteredColorIndexes(preset);
        int visible = Math.max(1, h / rowH);
        // Caps the scroll so the last page stays full. Example: 10 matches and a 158-pixel list
        // give 6 visible rows, so the limit is 4 * 23 = 92.
        colorScroll = Math.min(colorScroll, Math.max(0, indexes.size() - visible) * rowH);
        // The scroll is split into a first row and a pixel offset. Example: colorScroll 50 gives
        // row 2 drawn 4 pixels above the list top.
        int start = Math.max(0, (int) colorScroll / rowH);
        int offset = -(int) (colorScroll % rowH);
        enableEditorScissor(context, x, y, x + w, y + h);
        // Two extra rows cover partly visible rows at the bottom; the clip hides what overflows.
        for (int row = start; row < Math.min(indexes.size(), start + visible + 2); row++) {
            int index = indexes.get(row);
            AnchorGlowColorRule rule = preset.colors.get(index);
            int rowY = y + offset + (row - start) * rowH;
            context.method_25294(x, rowY, x + w, rowY + rowH - 1, index == selectedColorIndex ? 0xAA29364A : (row % 2 == 0 ? PANEL_ROW : PANEL_ROW_ALT));
            drawColorSwatch(context, x + 5, rowY + 4, 16, 14, rule.color);
            context.method_25303(textRenderer(), trim(rule.name, w - 178), x + 28, rowY + 7, rule.enabled ? TEXT : MUTED);
            addButton(context, x + w - 156, rowY + 2, 30, 18, rule.enabled ? "On" : "Off", mouseX, mouseY, () -> {
                rule.enabled = !rule.enabled;
                AnchorGlowConfigManager.save();
            }, rule.enabled);
            addButton(context, x + w - 122, rowY + 2, 42, 18, rule.naturalGlowEnabled ? "Glow" : "No", mouseX, mouseY, () -> {
                rule.naturalGlowEnabled = !rule.naturalGlowEnabled;
                AnchorGlowConfigManager.save();
            }, rule.naturalGlowEnabled);
            addButton(context, x + w - 76, rowY + 2, 42, 18, rule.bloomEnabled ? "Bloom" : "No", mouseX, mouseY, () -> {
                rule.bloomEnabled = !rule.bloomEnabled;
                AnchorGlowConfigManager.save();
            }, rule.bloomEnabled);
            // After deletion, the selection index keeps its number unless it runs past the end, so
            // the selection lands on whichever rule now takes that slot.
            addButton(context, x + w - 30, rowY + 2, 28, 18, "Del", mouseX, mouseY, () -> {
                if (!preset.colors.isEmpty()) {
                    preset.colors.remove(rule);
                    selectedColorIndex = Math.max(0, Math.min(selectedColorIndex, preset.colors.size() - 1));
                    AnchorGlowConfigManager.save();
                }
            }, true);
            // The name area left of the row buttons selects the rule; its width w-184 ends before
            // the On button at w-156.
            buttons.add(new ButtonArea(x, rowY, Math.max(20, w - 184), rowH, () -> selectedColorIndex = index));
        }
        context.method_44380();
    }

    /**
     * Save As stores the active preset under the typed name; Set Default records the active
     * preset's name as the default.
     */
    private void drawPresetsWindow(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        updateField(presetNameField, x, y, w, "Preset name");
        drawField(context, presetNameField, mouseX, mouseY, 0.0F);
        int buttonY = y + 26;
        addButton(context, x, buttonY, compactWidth("Save As"), 20, "Save As", mouseX, mouseY, () -> savePresetAs(presetName), true);
        addButton(context, x + 82, buttonY, compactWidth("Set Default"), 20, "Set Default", mouseX, mouseY, () -> {
            config.defaultPresetName = config.activePresetName;
            AnchorGlowConfigManager.save();
        }, true);

        int listY = buttonY + 28;
        // The list fills the body below the field and buttons, with a floor of 70.
        int listH = Math.max(70, h - 62);
        context.method_25294(x, listY, x + w, listY + listH, 0x990A0C10);
        outline(context, x, listY, w, listH, LINE);
        int rowH = 24;
        int visible = Math.max(1, listH / rowH);
        presetScroll = Math.min(presetScroll, Math.max(0, config.presets.size() - visible) * rowH);
        int start = Math.max(0, (int) presetScroll / rowH);
        int offset = -(int) (presetScroll % rowH);
        enableEditorScissor(context, x, listY, x + w, listY + listH);
        for (int i = start; i < Math.min(config.presets.size(), start + visible + 2); i++) {
            AnchorGlowPreset preset = config.presets.get(i);
            int rowY = listY + offset + (i - start) * rowH;
            // The active preset's row is highlighted and the default preset's name is drawn in
            // gold.
            context.method_25294(x, rowY, x + w, rowY + rowH - 1, preset.name.equals(config.activePresetName) ? 0xAA29364A : (i % 2 == 0 ? PANEL_ROW : PANEL_ROW_ALT));
            context.method_25303(textRenderer(), trim(preset.name, w - 112), x + 8, rowY + 7, preset.name.equals(config.defaultPresetName) ? GOLD : TEXT);
            addButton(context, x + w - 96, rowY + 3, 42, 18, "Load", mouseX, mouseY, () -> loadPresetFromList(preset.name), true);
            // Del is dimmed when only one preset remains, and removePreset refuses that case too.
            addButton(context, x + w - 50, rowY + 3, 44, 18, "Del", mouseX, mouseY, () -> removePreset(preset.name), config.presets.size() > 1);
        }
        context.method_44380();
    }

    /**
     * Lists enabled packs first, sorted, each with its bound preset if any. Then come saved
     * bindings for packs not currently enabled; entries with a null or blank id are skipped.
     */
    private void drawPackBindingWindow(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        ArrayList<String> currentPacks = currentPackIds();
        ArrayList<PackBindingRow> rows = new ArrayList<>();
        for (String pack : currentPacks) {
            rows.add(new PackBindingRow(true, pack, boundPresetForPack(config, pack)));
        }
        for (AnchorGlowPackBinding binding : config.packBindings) {
            if (binding == null || binding.packId == null || binding.packId.isBlank() || containsPackId(currentPacks, binding.packId)) {
                continue;
            }
            rows.add(new PackBindingRow(false, binding.packId, binding.presetName));
        }

        // The status line shows whether packs exist and whether a selection is waiting for a
        // preset load.
        String status;
        int statusColor;
        if (currentPacks.isEmpty()) {
            status = "No user resource pack enabled. Uses default preset.";
            statusColor = MUTED;
        } else if (pendingPackBindingId.isBlank()) {
            status = "Select a pack, then load a preset to bind it.";
            statusColor = TEXT;
        } else {
            status = "Waiting: load preset for " + displayPackId(pendingPackBindingId);
            statusColor = GOLD;
        }
        context.method_25303(textRenderer(), trim(status, w), x, y + 4, statusColor);

        int listY = y + 22;
        int listH = Math.max(70, h - 22);
        context.method_25294(x, listY, x + w, listY + listH, 0x990A0C10);
        outline(context, x, listY, w, listH, LINE);
        int rowH = 25;
        int visible = Math.max(1, listH / rowH);
        bindingScroll = Math.min(bindingScroll, Math.max(0, rows.size() - visible) * rowH);
        int start = Math.max(0, (int) bindingScroll / rowH);
        int offset = -(int) (bindingScroll % rowH);
        enableEditorScissor(context, x, listY, x + w, listY + listH);
        for (int i = start; i < Math.min(rows.size(), start + visible + 2); i++) {
            PackBindingRow row = rows.get(i);
            int rowY = listY + offset + (i - start) * rowH;
            // Compared ignoring case because the pending id is stored lower-cased.
            boolean selected = row.packId().equalsIgnoreCase(pendingPackBindingId);
            context.method_25294(x, rowY, x + w, rowY + rowH - 1, selected ? 0xAA4A3E1E : (i % 2 == 0 ? PANEL_ROW : PANEL_ROW_ALT));
            String preset = row.presetName() == null || row.presetName().isBlank() ? "unbound" : row.presetName();
            String prefix = row.current() ? "ON " : "Saved ";
            int labelColor = selected ? GOLD : (row.current() ? GOOD : MUTED);
            context.method_25303(textRenderer(), trim(prefix + displayPackId(row.packId()) + " -> " + preset, w - 104), x + 8, rowY + 8, labelColor);
            addButton(context, x + w - 96, rowY + 3, 48, 18, "Select", mouseX, mouseY, () -> selectPackForBinding(row.packId()), true);
            // Del is dimmed when the pack has no binding.
            addButton(context, x + w - 44, rowY + 3, 38, 18, "Del", mouseX, mouseY, () -> unbindPack(row.packId()), boundPresetForPack(config, row.packId()) != null);
            // Clicking the label area also selects the pack.
            buttons.add(new ButtonArea(x, rowY, Math.max(20, w - 106), rowH, () -> selectPackForBinding(row.packId())));
        }
        context.method_44380();
    }

    /**
     * Global bloom and scan settings. Range, interval and divisor also appear in the Performance
     * window under other ids, and both sets write the same config fields.
     */
    private void drawSettingsWindow(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        drawSlider(context, new SliderArea("bloom_intensity", x, y, w, 20, 0, 300), "Intensity", config.bloomIntensity, v -> v + "%", mouseX, mouseY);
        drawSlider(context, new SliderArea("bloom_spread", x, y + 26, w, 20, 1, 100), "Spread", config.bloomSpread, v -> v + "%", mouseX, mouseY);
        drawSlider(context, new SliderArea("bloom_quality", x, y + 52, w, 20, 1, 4), "Quality", config.bloomQuality, Integer::toString, mouseX, mouseY);
        drawSlider(context, new SliderArea("detection_range", x, y + 78, w, 20, 4, 64), "Anchor Range", config.detectionRange, v -> v + " blocks", mouseX, mouseY);
        drawSlider(context, new SliderArea("scan_interval", x, y + 104, w, 20, 20, 600), "Scan Interval", config.scanIntervalTicks, v -> v + " ticks", mouseX, mouseY);
        drawSlider(context, new SliderArea("bloom_divisor", x, y + 130, w, 20, 2, 8), "Bloom Divisor", config.bloomResolutionDivisor, v -> "1/" + v, mouseX, mouseY);
        // Each toggle flips its flag and saves right away.
        addButton(context, x, y + 158, compactWidth(config.bloomEnabled ? "Bloom ON" : "Bloom OFF"), 20, config.bloomEnabled ? "Bloom ON" : "Bloom OFF", mouseX, mouseY, () -> {
            config.bloomEnabled = !config.bloomEnabled;
            AnchorGlowConfigManager.save();
        }, config.bloomEnabled);
        addButton(context, x + Math.min(w - 120, 100), y + 158, compactWidth(config.editorMode ? "Editor Mode ON" : "Editor Mode OFF"), 20, config.editorMode ? "Editor Mode ON" : "Editor Mode OFF", mouseX, mouseY, () -> {
            config.editorMode = !config.editorMode;
            AnchorGlowConfigManager.save();
        }, config.editorMode);
        addButton(context, x, y + 184, compactWidth(config.editorOverlayEnabled ? "Chat Overlay ON" : "Chat Overlay OFF"), 20, config.editorOverlayEnabled ? "Chat Overlay ON" : "Chat Overlay OFF", mouseX, mouseY, () -> {
            config.editorOverlayEnabled = !config.editorOverlayEnabled;
            AnchorGlowConfigManager.save();
        }, config.editorOverlayEnabled);
    }

    /**
     * Controls are stacked with a running row offset, so inserting one moves everything below it.
     */
    private void drawPerformanceWindow(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        int row = y;
        addButton(context, x, row, compactWidth(config.renderOnlyVisibleAnchors ? "GPU Visible ON" : "GPU Visible OFF"), 20, config.renderOnlyVisibleAnchors ? "GPU Visible ON" : "GPU Visible OFF", mouseX, mouseY, () -> {
            config.renderOnlyVisibleAnchors = !config.renderOnlyVisibleAnchors;
            AnchorGlowRuntime.requestFastScan();
            AnchorGlowConfigManager.save();
        }, config.renderOnlyVisibleAnchors);
        row += 30;
        addButton(context, x, row, compactWidth(config.optimizeSpread ? "Optimize Spread ON" : "Optimize Spread OFF"), 20, config.optimizeSpread ? "Optimize Spread ON" : "Optimize Spread OFF", mouseX, mouseY, () -> {
            config.optimizeSpread = !config.optimizeSpread;
            AnchorGlowConfigManager.save();
        }, config.optimizeSpread);
        // Cycles the spread mode; it looks dim while Optimize Spread is off but still responds to
        // clicks.
        addButton(context, x + Math.min(w - 140, 154), row, compactWidth("Spread: " + optimizeModeName(config.optimizeSpreadMode)), 20, "Spread: " + optimizeModeName(config.optimizeSpreadMode), mouseX, mouseY, () -> {
            config.optimizeSpreadMode = nextOptimizeMode(config.optimizeSpreadMode);
            AnchorGlowConfigManager.save();
        }, config.optimizeSpread);
        row += 30;
        // A value of 0 is shown as OFF.
        drawSlider(context, new SliderArea("thickness_merge_threshold", x, row, w, 20, 0, 100), "Thickness Merge Threshold", config.thicknessMergeThreshold, v -> v == 0 ? "OFF" : v + "%", mouseX, mouseY);
        row += 28;
        context.method_25303(textRenderer(), trim(AnchorGlowWorldRenderer.bloomGroupingSummary(config, config.activePreset()), w), x, row, MUTED);
        row += 22;
        context.method_25303(textRenderer(), trim("Not recommended to touch - Could lower framerate", w), x, row, BAD);
        row += 22;
        drawSlider(context, new SliderArea("performance_detection_range", x, row, w, 20, 4, 64), "Anchor Range", config.detectionRange, v -> v + " blocks", mouseX, mouseY);
        row += 26;
        drawSlider(context, new SliderArea("performance_scan_interval", x, row, w, 20, 20, 600), "Scan Interval", config.scanIntervalTicks, v -> v + " ticks", mouseX, mouseY);
        row += 26;
        drawSlider(context, new SliderArea("performance_bloom_divisor", x, row, w, 20, 2, 8), "Bloom Divisor", config.bloomResolutionDivisor, v -> "1/" + v, mouseX, mouseY);
        row += 32;
        addButton(context, x, row, compactWidth(config.limitGlowingAnchors ? "Max Limit ON" : "Max Limit OFF"), 20, config.limitGlowingAnchors ? "Max Limit ON" : "Max Limit OFF", mouseX, mouseY, () -> {
            config.limitGlowingAnchors = !config.limitGlowingAnchors;
            AnchorGlowRuntime.requestFastScan();
            AnchorGlowConfigManager.save();
        }, config.limitGlowingAnchors);
        row += 28;
        drawSlider(context, new SliderArea("performance_max_anchors", x, row, w, 20, 0, 30), "Max Glowing Anchors", config.maxGlowingAnchors, Integer::toString, mouseX, mouseY);
        row += 28;
        // The spread merge threshold and a second grouping summary appear only while Optimize
        // Spread is off.
        if (!config.optimizeSpread) {
            drawSlider(context, new SliderArea("spread_merge_threshold", x, row, w, 20, 0, 100), "Spread Merge Threshold", config.spreadMergeThreshold, v -> v == 0 ? "OFF" : v + "%", mouseX, mouseY);
            row += 28;
            context.method_25303(textRenderer(), trim(AnchorGlowWorldRenderer.bloomGroupingSummary(config, config.activePreset()), w), x, row, MUTED);
        }
    }

    /**
     * Normalizes with fixOptimizeMode first; anything other than "strongest" or "largest" is shown
     * as Weighted.
     */
    private String optimizeModeName(String mode) {
        String clean = AnchorGlowConfig.fixOptimizeMode(mode);
        if (clean.equals("strongest")) {
            return "Strongest";
        }
        if (clean.equals("largest")) {
            return "Largest";
        }
        return "Weighted";
    }

    /**
     * Cycles weighted to strongest to largest and back to weighted, starting from the normalized
     * value.
     */
    private String nextOptimizeMode(String mode) {
        String clean = AnchorGlowConfig.fixOptimizeMode(mode);
        if (clean.equals("weighted")) {
            return "strongest";
        }
        if (clean.equals("strongest")) {
            return "largest";
        }
        return "weighted";
    }

    /**
     * Shows the current picked color with its hex code. Add Picked uses the color read when this
     * frame was drawn.
     */
    private void drawPickerWindow(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        int color = AnchorGlowRuntime.pickedColor();
        drawColorSwatch(context, x, y, 48, 36, color);
        context.method_25303(textRenderer(), "#" + String.format(Locale.ROOT, "%06X", color & 0x00FFFFFF), x + 58, y + 8, TEXT);
        // The width is measured from "Pick From Anchor" even when the other label is shown; trim
        // shortens any overflow.
        addButton(context, x, y + 46, compactWidth("Pick From Anchor"), 20, AnchorGlowRuntime.isPickingColor() ? "Click Anchor Pixel" : "Pick From Anchor", mouseX, mouseY, () -> AnchorGlowRuntime.setPickingColor(true), !AnchorGlowRuntime.isPickingColor());
        addButton(context, x, y + 72, compactWidth("Add Picked"), 20, "Add Picked", mouseX, mouseY, () -> addPickedColor(color), true);
        context.method_25303(textRenderer(), trim("Open chat, press Pick, then click a pixel on the anchor in front of you.", w), x, y + 104, MUTED);
    }

    /**
     * The backdrop extends 5 pixels past the field sideways and 2 vertically. The outline turns
     * white while the field has focus, and the clip keeps long text inside the field box.
     */
    private void drawField(class_332 context, class_342 field, int mouseX, int mouseY, float delta) {
        context.method_25294(field.method_46426() - 5, field.method_46427() - 2, field.method_46426() + field.method_25368() + 5, field.method_46427() + field.method_25364() + 2, SEARCH_BG);
        outline(context, field.method_46426() - 5, field.method_46427() - 2, field.method_25368() + 10, field.method_25364() + 4, field.method_25370() ? 0xFFFFFFFF : LINE);
        enableEditorScissor(context, field.method_46426(), field.method_46427(), field.method_46426() + field.method_25368(), field.method_46427() + field.method_25364());
        field.method_25394(context, mouseX, mouseY, delta);
        context.method_44380();
    }

    /**
     * Converts panel coordinates to screen space. The start is floored and the end is ceiled so
     * partial pixels stay inside the clip. Example: origin (100,50), scale 1.5, x1 10 and x2 21
     * give 115 and 100+ceil(31.5) = 132.
     */
    private void enableEditorScissor(class_332 context, int x1, int y1, int x2, int y2) {
        int sx1 = screenOriginX + (int) Math.floor(x1 * screenScale);
        int sy1 = screenOriginY + (int) Math.floor(y1 * screenScale);
        int sx2 = screenOriginX + (int) Math.ceil(x2 * screenScale);
        int sy2 = screenOriginY + (int) Math.ceil(y2 * screenScale);
        context.method_44379(sx1, sy1, sx2, sy2);
    }

    /**
     * Registers the slider for hit testing and places the handle by the value's fraction of the
     * range along a track inset 8 pixels. Example: Quality 3 in 1..4 on a 200-wide slider gives
     * trackW 184 and handle at trackX + round(184 * 2/3) = +123.
     */
    private void drawSlider(class_332 context, SliderArea area, String label, int value, Formatter formatter, int mouseX, int mouseY) {
        sliders.add(area);
        boolean hover = inside(mouseX, mouseY, area.x(), area.y(), area.w(), area.h());
        context.method_25294(area.x(), area.y(), area.x() + area.w(), area.y() + area.h(), hover ? BUTTON_HOVER : BUTTON_OFF);
        outline(context, area.x(), area.y(), area.w(), area.h(), LINE);
        int trackX = area.x() + 8;
        int trackY = area.y() + area.h() / 2 - 1;
        int trackW = Math.max(8, area.w() - 16);
        double t = (double) (value - area.min()) / (area.max() - area.min());
        int handleX = trackX + (int) Math.round(t * trackW);
        context.method_25294(trackX, trackY, trackX + trackW, trackY + 2, 0xAA000000);
        context.method_25294(handleX - 3, area.y() + 2, handleX + 3, area.y() + area.h() - 2, 0xFFD7DAE3);
        String text = label + ": " + formatter.format(value);
        context.method_25300(textRenderer(), trim(text, area.w() - 10), area.x() + area.w() / 2, area.y() + 6, TEXT);
    }

    /**
     * Vertical slider where higher percentages sit nearer the top. Example: scaleH 200 and 120%
     * give t = 0.5, so handleY = scaleY + 4 + round(0.5 * 192) = scaleY + 100.
     */
    private void drawVerticalScaleSlider(class_332 context, class_327 textRenderer, int mouseX, int mouseY, AnchorGlowConfig config) {
        SliderArea area = new SliderArea("editor_scale", scaleX, scaleY, 12, scaleH, MIN_SCALE, MAX_SCALE);
        sliders.add(area);
        // The hover zone reaches 2 pixels past each side of the 12-pixel bar.
        boolean hover = inside(mouseX, mouseY, scaleX - 2, scaleY, 16, scaleH);
        context.method_25294(scaleX, scaleY, scaleX + 12, scaleY + scaleH, hover ? 0x77323844 : 0x55242A34);
        outline(context, scaleX, scaleY, 12, scaleH, LINE);
        double t = (config.editorScalePercent - MIN_SCALE) / (double) (MAX_SCALE - MIN_SCALE);
        int handleY = scaleY + 4 + (int) Math.round((1.0D - t) * Math.max(1, scaleH - 8));
        context.method_25294(scaleX + 2, handleY - 4, scaleX + 10, handleY + 4, 0xFFD7DAE3);
        if (hover) {
            tooltip = "Editor scale. Up makes the editor bigger, down makes it smaller.";
            // The percent label follows the handle but stays within the slider's height.
            context.method_25303(textRenderer, config.editorScalePercent + "%", scaleX + 16, Math.max(scaleY, Math.min(scaleY + scaleH - 10, handleY - 5)), MUTED);
        }
    }

    /**
     * Reverses the drawing math to turn the mouse position into a value, then writes it to the
     * config field for the slider id. Example: slider at x 0, width 216, mouse at 108 gives t =
     * 100/200 = 0.5, so Intensity becomes 150.
     */
    private void updateSlider(SliderArea area, double mouseX, double mouseY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        int next;
        if (area.id().equals("editor_scale")) {
            // Inverted so that moving up raises the scale; the 4-pixel insets match the handle
            // drawing.
            double t = 1.0D - clamp((mouseY - area.y() - 4.0D) / Math.max(1.0D, area.h() - 8.0D), 0.0D, 1.0D);
            next = area.min() + (int) Math.round(t * (area.max() - area.min()));
        } else {
            double t = clamp((mouseX - area.x() - 8.0D) / Math.max(1.0D, area.w() - 16.0D), 0.0D, 1.0D);
            next = area.min() + (int) Math.round(t * (area.max() - area.min()));
        }
        AnchorGlowPreset preset = config.activePreset();
        AnchorGlowColorRule selected = selectedRule(preset);
        // Each id clamps to its own range. Range, interval and max-anchor changes also request a
        // fast scan. Color ids change nothing when the preset has no rules, and unknown ids are
        // ignored.
        switch (area.id()) {
            case "editor_scale" -> config.editorScalePercent = AnchorGlowConfig.clamp(next, MIN_SCALE, MAX_SCALE);
            case "bloom_intensity" -> config.bloomIntensity = AnchorGlowConfig.clamp(next, 0, 300);
            case "bloom_spread" -> config.bloomSpread = AnchorGlowConfig.clamp(next, 1, 100);
            case "bloom_quality" -> config.bloomQuality = AnchorGlowConfig.clamp(next, 1, 4);
            case "detection_range" -> {
                config.detectionRange = AnchorGlowConfig.clamp(next, 4, 64);
                AnchorGlowRuntime.requestFastScan();
            }
            case "scan_interval" -> {
                config.scanIntervalTicks = AnchorGlowConfig.clamp(next, 20, 600);
                AnchorGlowRuntime.requestFastScan();
            }
            case "bloom_divisor", "performance_bloom_divisor" -> config.bloomResolutionDivisor = AnchorGlowConfig.clamp(next, 2, 8);
            case "optimized_thickness_boost" -> config.optimizedThicknessBoost = AnchorGlowConfig.clamp(next, 50, 400);
            case "optimized_glow_boost" -> config.optimizedGlowBoost = AnchorGlowConfig.clamp(next, 50, 400);
            case "thickness_merge_threshold" -> config.thicknessMergeThreshold = AnchorGlowConfig.clamp(next, 0, 100);
            case "spread_merge_threshold" -> config.spreadMergeThreshold = AnchorGlowConfig.clamp(next, 0, 100);
            case "performance_max_anchors" -> {
                config.maxGlowingAnchors = AnchorGlowConfig.clamp(next, 0, 30);
                AnchorGlowRuntime.requestFastScan();
            }
            case "performance_detection_range" -> {
                config.detectionRange = AnchorGlowConfig.clamp(next, 4, 64);
                AnchorGlowRuntime.requestFastScan();
            }
            case "performance_scan_interval" -> {
                config.scanIntervalTicks = AnchorGlowConfig.clamp(next, 20, 600);
                AnchorGlowRuntime.requestFastScan();
            }
            case "color_threshold" -> {
                if (selected != null) {
                    selected.threshold = AnchorGlowConfig.clamp(next, 1, 100);
                }
            }
            case "color_strength" -> {
                if (selected != null) {
                    selected.strength = AnchorGlowConfig.clamp(next, 0, 300);
                }
            }
            case "color_bloom_threshold" -> {
                if (selected != null) {
                    selected.bloomThreshold = AnchorGlowConfig.clamp(next, 1, 100);
                }
            }
            case "color_bloom_strength" -> {
                if (selected != null) {
                    selected.bloomStrength = AnchorGlowConfig.clamp(next, 0, 300);
                }
            }
            case "color_bloom_spread" -> {
                if (selected != null) {
                    selected.bloomSpread = AnchorGlowConfig.clamp(next, 1, 100);
                }
            }
            case "color_bloom_thickness" -> {
                if (selected != null) {
                    selected.bloomThickness = AnchorGlowConfig.clamp(next, 0, 300);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Hover beats the on state in color choice. The label is trimmed to w-8 and centered, and the
     * click area is recorded with its action.
     */
    private void addButton(class_332 context, int x, int y, int w, int h, String label, int mouseX, int mouseY, Runnable action, boolean on) {
        int color = inside(mouseX, mouseY, x, y, w, h) ? BUTTON_HOVER : (on ? BUTTON : BUTTON_OFF);
        context.method_25294(x, y, x + w, y + h, color);
        outline(context, x, y, w, h, LINE);
        context.method_25300(textRenderer(), trim(label, w - 8), x + w / 2, y + 6, TEXT);
        buttons.add(new ButtonArea(x, y, w, h, action));
    }

    private void drawColorSwatch(class_332 context, int x, int y, int w, int h, int color) {
        // Forces full alpha so the swatch is solid whatever the stored alpha.
        context.method_25294(x, y, x + w, y + h, 0xFF000000 | (color & 0x00FFFFFF));
        outline(context, x, y, w, h, LINE);
    }

    /**
     * Matches the search against the rule name or its six-digit hex code, both ignoring case.
     * Example: "ab" matches color 0x12AB34 through "12ab34"; an empty search keeps every rule.
     */
    private List<Integer> filteredColorIndexes(AnchorGlowPreset preset) {
        ArrayList<Integer> indexes = new ArrayList<>();
        String needle = search == null ? "" : search.toLowerCase(Locale.ROOT).trim();
        for (int i = 0; i < preset.colors.size(); i++) {
            AnchorGlowColorRule rule = preset.colors.get(i);
            if (needle.isEmpty() || rule.name.toLowerCase(Locale.ROOT).contains(needle) || String.format(Locale.ROOT, "%06X", rule.color & 0x00FFFFFF).toLowerCase(Locale.ROOT).contains(needle)) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * Returns null for an empty preset; otherwise clamps selectedColorIndex in place, so a stale
     * index after deletions still yields a rule.
     */
    private AnchorGlowColorRule selectedRule(AnchorGlowPreset preset) {
        if (preset.colors.isEmpty()) {
            return null;
        }
        selectedColorIndex = Math.max(0, Math.min(selectedColorIndex, preset.colors.size() - 1));
        return preset.colors.get(selectedColorIndex);
    }

    /**
     * The active name is read back after loading because the manager sets it. The field and
     * selection are reset. If a pack is waiting, it is bound to the loaded preset and the wait is
     * cleared.
     */
    private void loadPresetFromList(String name) {
        AnchorGlowConfigManager.loadPresetForEditor(name);
        presetName = AnchorGlowConfigManager.get().activePresetName;
        if (presetNameField != null) {
            presetNameField.method_1852(presetName);
        }
        selectedColorIndex = 0;
        if (!pendingPackBindingId.isBlank()) {
            bindPack(pendingPackBindingId, presetName);
            pendingPackBindingId = "";
        }
    }

    /**
     * Copies the runtime's list and sorts it ignoring case, so row order is stable between frames.
     */
    private ArrayList<String> currentPackIds() {
        ArrayList<String> packs = new ArrayList<>(AnchorGlowRuntime.enabledPackIds(class_310.method_1551()));
        packs.sort(String::compareToIgnoreCase);
        return packs;
    }

    /**
     * Case-insensitive membership test; a null id is never contained.
     */
    private boolean containsPackId(List<String> packs, String id) {
        if (id == null) {
            return false;
        }
        for (String pack : packs) {
            if (pack.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first binding matching ignoring case, or null when there is none, skipping null
     * bindings and ids.
     */
    private String boundPresetForPack(AnchorGlowConfig config, String packId) {
        if (packId == null) {
            return null;
        }
        for (AnchorGlowPackBinding binding : config.packBindings) {
            if (binding != null && binding.packId != null && binding.packId.equalsIgnoreCase(packId)) {
                return binding.presetName;
            }
        }
        return null;
    }

    /**
     * Stores the id lower-cased for matching, while the field is given the id as passed.
     */
    private void selectPackForBinding(String packId) {
        if (packId == null || packId.isBlank()) {
            return;
        }
        pendingPackBindingId = packId.toLowerCase(Locale.ROOT);
        this.packId = pendingPackBindingId;
        if (packIdField != null) {
            packIdField.method_1852(packId);
        }
    }

    /**
     * Removes every binding for the pack ignoring case, clears a matching pending selection, and
     * saves.
     */
    private void unbindPack(String packId) {
        if (packId == null || packId.isBlank()) {
            return;
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        config.packBindings.removeIf(binding -> binding != null && binding.packId != null && binding.packId.equalsIgnoreCase(packId));
        if (pendingPackBindingId.equalsIgnoreCase(packId)) {
            pendingPackBindingId = "";
        }
        AnchorGlowConfigManager.save();
    }

    /**
     * Display form only. Example: "file/My_Pack.zip" becomes "My Pack"; the stored id is
     * unchanged.
     */
    private String displayPackId(String packId) {
        if (packId == null) {
            return "";
        }
        String value = packId;
        if (value.startsWith("file/")) {
            value = value.substring(5);
        }
        if (value.endsWith(".zip")) {
            value = value.substring(0, value.length() - 4);
        }
        return value.replace('_', ' ');
    }

    /**
     * A blank name falls back to "Anchor Glow Preset". The active preset is copied before anything
     * is cleared, so saving over the active preset's own name keeps its rules. An existing preset
     * gets only its color list replaced with copies.
     */
    private void savePresetAs(String name) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        String clean = name == null || name.isBlank() ? "Anchor Glow Preset" : name.trim();
        AnchorGlowPreset source = config.activePreset().copy(clean);
        AnchorGlowPreset existing = config.findPreset(clean);
        if (existing != null) {
            existing.colors.clear();
            for (AnchorGlowColorRule rule : source.colors) {
                existing.colors.add(rule.copy());
            }
        } else {
            // Without an existing preset of that name, a fresh copy is appended.
            config.presets.add(source.copy(clean));
        }
        // The saved preset becomes active, and both the preset file and the config are written.
        config.activePresetName = clean;
        presetName = clean;
        if (presetNameField != null) {
            presetNameField.method_1852(clean);
        }
        AnchorGlowConfigManager.savePresetFile(config.activePreset());
        AnchorGlowConfigManager.save();
    }

    /**
     * Refuses to leave zero presets. Removes every preset with the name and moves a dangling
     * active or default name to the first preset. Then it deletes the file and drops bindings that
     * pointed at the name.
     */
    private void removePreset(String name) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        if (config.presets.size() <= 1) {
            return;
        }
        config.presets.removeIf(preset -> preset.name.equals(name));
        if (config.findPreset(config.activePresetName) == null) {
            config.activePresetName = config.presets.get(0).name;
        }
        if (config.findPreset(config.defaultPresetName) == null) {
            config.defaultPresetName = config.presets.get(0).name;
        }
        AnchorGlowConfigManager.deletePresetFile(name);
        Iterator<AnchorGlowPackBinding> iterator = config.packBindings.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().presetName.equals(name)) {
                iterator.remove();
            }
        }
        AnchorGlowConfigManager.save();
    }

    /**
     * The id is trimmed and lower-cased. A blank id or preset name does nothing. The first binding
     * matching ignoring case is updated; otherwise a new one is added.
     */
    private void bindPack(String id, String presetName) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        String clean = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        if (clean.isBlank() || presetName == null || presetName.isBlank()) {
            return;
        }
        for (AnchorGlowPackBinding binding : config.packBindings) {
            if (binding.packId.equalsIgnoreCase(clean)) {
                binding.presetName = presetName;
                AnchorGlowConfigManager.save();
                return;
            }
        }
        config.packBindings.add(new AnchorGlowPackBinding(clean, presetName));
        AnchorGlowConfigManager.save();
    }

    /**
     * Builds each field once with its maximum length (128, 80 and 160). The listeners copy text
     * into the mirror strings, with null turned into an empty string.
     */
    private void ensureFields() {
        if (searchField == null) {
            searchField = new class_342(textRenderer(), 0, 0, 120, 18, class_2561.method_43470("Search"));
            searchField.method_1880(128);
            searchField.method_1858(false);
            searchField.method_1856(true);
            searchField.method_1863(value -> search = value == null ? "" : value);
        }
        if (presetNameField == null) {
            presetNameField = new class_342(textRenderer(), 0, 0, 120, 18, class_2561.method_43470("Preset name"));
            presetNameField.method_1880(80);
            presetNameField.method_1858(false);
            presetNameField.method_1856(true);
            // The preset and pack fields start from the current mirror strings so their text
            // survives being rebuilt.
            presetNameField.method_1852(presetName);
            presetNameField.method_1863(value -> presetName = value == null ? "" : value);
        }
        if (packIdField == null) {
            packIdField = new class_342(textRenderer(), 0, 0, 120, 18, class_2561.method_43470("Pack id"));
            packIdField.method_1880(160);
            packIdField.method_1858(false);
            packIdField.method_1856(true);
            packIdField.method_1852(packId);
            packIdField.method_1863(value -> packId = value == null ? "" : value);
        }
    }

    /**
     * Sizes the field to the window width minus 12 (at least 20) and insets it by 6,3, so
     * drawField's wider backdrop stays inside the window.
     */
    private void updateField(class_342 field, int x, int y, int w, String placeholder) {
        field.method_55444(Math.max(20, w - 12), 18, x + 6, y + 3);
        field.method_47404(class_2561.method_43470(placeholder));
    }

    /**
     * Expects all three fields to exist; mouseClicked ensures this by calling ensureFields first.
     */
    private void focusOnly(class_342 field) {
        searchField.method_25365(field == searchField);
        presetNameField.method_25365(field == presetNameField);
        packIdField.method_25365(field == packIdField);
    }

    private void blurTextFields() {
        if (searchField != null) {
            searchField.method_25365(false);
        }
        if (presetNameField != null) {
            presetNameField.method_25365(false);
        }
        if (packIdField != null) {
            packIdField.method_25365(false);
        }
    }

    /**
     * Computes where a window is shown without changing its state. Size is capped by the screen at
     * the current scale, and position keeps a 4-pixel margin from the screen edges. Screen
     * position is taken as hubX + scale * (layout.x + x). Example: hubX 100, scale 1, layout.x 0,
     * screen 800, width 300 give x from -96 to 396.
     */
    private WindowDisplay windowDisplay(Layout layout, AnchorGlowWindowState state) {
        if (suppressWindowClamp || lastLayout == null) {
            return new WindowDisplay(state.x, state.y, state.width, state.height);
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        class_310 client = class_310.method_1551();
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        float scale = editorScaleForBounds(config, screenW, screenH);
        int maxWidth = Math.max(210, (int) Math.floor((screenW - 8.0F) / scale));
        int maxHeight = Math.max(120, (int) Math.floor((screenH - 8.0F) / scale));
        int width = AnchorGlowConfig.clamp(state.width, 210, Math.min(620, maxWidth));
        int height = AnchorGlowConfig.clamp(state.height, 120, Math.min(520, maxHeight));
        int visibleHeight = state.minimized ? TITLE_HEIGHT : height;
        int minX = (int) Math.floor((4.0F - config.hubX) / scale) - layout.x();
        int minY = (int) Math.floor((4.0F - config.hubY) / scale) - layout.y();
        int maxX = (int) Math.floor((screenW - 4.0F - config.hubX) / scale) - width - layout.x();
        int maxY = (int) Math.floor((screenH - 4.0F - config.hubY) / scale) - visibleHeight - layout.y();
        // A window larger than the space is pinned to the minimum edge instead of inverting the
        // range.
        if (maxX < minX) {
            maxX = minX;
        }
        if (maxY < minY) {
            maxY = minY;
        }
        int x = AnchorGlowConfig.clamp(state.x, minX, maxX);
        int y = AnchorGlowConfig.clamp(state.y, minY, maxY);
        return new WindowDisplay(x, y, width, height);
    }

    /**
     * Same bounds as windowDisplay but written into the state. Used during drags so saved
     * positions and sizes stay reachable.
     */
    private void clampWindow(AnchorGlowWindowState state) {
        if (lastLayout == null) {
            return;
        }
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        class_310 client = class_310.method_1551();
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        float scale = editorScaleForBounds(config, screenW, screenH);
        int maxWidth = Math.max(210, (int) Math.floor((screenW - 8.0F) / scale));
        int maxHeight = Math.max(120, (int) Math.floor((screenH - 8.0F) / scale));
        state.width = AnchorGlowConfig.clamp(state.width, 210, Math.min(620, maxWidth));
        state.height = AnchorGlowConfig.clamp(state.height, 120, Math.min(520, maxHeight));
        int visibleHeight = state.minimized ? TITLE_HEIGHT : state.height;
        int minX = (int) Math.floor((4.0F - config.hubX) / scale) - lastLayout.x();
        int minY = (int) Math.floor((4.0F - config.hubY) / scale) - lastLayout.y();
        int maxX = (int) Math.floor((screenW - 4.0F - config.hubX) / scale) - state.width - lastLayout.x();
        int maxY = (int) Math.floor((screenH - 4.0F - config.hubY) / scale) - visibleHeight - lastLayout.y();
        if (maxX < minX) {
            maxX = minX;
        }
        if (maxY < minY) {
            maxY = minY;
        }
        state.x = AnchorGlowConfig.clamp(state.x, minX, maxX);
        state.y = AnchorGlowConfig.clamp(state.y, minY, maxY);
    }

    /**
     * The wanted scale from the percent is capped so the hub (at least 240x160) fits with 8 pixels
     * to spare, with a floor of 0.5. Example: 150% on 800x600 with a 600x400 hub gives min(1.5,
     * 1.32, 1.48) = 1.32.
     */
    private float editorScaleForBounds(AnchorGlowConfig config, int screenW, int screenH) {
        float wanted = config.editorScalePercent / 100.0F;
        float maxByWidth = screenW <= 0 ? wanted : (screenW - 8.0F) / Math.max(240.0F, config.hubWidth);
        float maxByHeight = screenH <= 0 ? wanted : (screenH - 8.0F) / Math.max(160.0F, config.hubHeight);
        return Math.max(0.5F, Math.min(wanted, Math.min(maxByWidth, maxByHeight)));
    }

    /**
     * Label width plus 16 pixels of padding, never under 42.
     */
    private int compactWidth(String label) {
        return Math.max(42, textRenderer().method_1727(label) + 16);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it adds characters while text plus "..."
     * fits, so a tiny width yields just "...". Null or a non-positive width gives an empty string.
     */
    private String trim(String value, int pixels) {
        if (value == null || pixels <= 0) {
            return "";
        }
        class_327 textRenderer = textRenderer();
        if (textRenderer.method_1727(value) <= pixels) {
            return value;
        }
        String suffix = "...";
        int suffixWidth = textRenderer.method_1727(suffix);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            String next = builder + value.substring(i, i + 1);
            if (textRenderer.method_1727(next) + suffixWidth > pixels) {
                break;
            }
            builder.append(value.charAt(i));
        }
        return builder + suffix;
    }

    /**
     * Four one-pixel bars drawn inside the rectangle's edges.
     */
    private void outline(class_332 context, int x, int y, int w, int h, int color) {
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y, x + 1, y + h, color);
        context.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static class_327 textRenderer() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Hub rectangle passed in by the caller each render and kept as lastLayout for input handling.
     */
    public record Layout(int x, int y, int width, int height, boolean windowed) {
    }

    /**
     * Draws a window body into the rectangle left after the title bar and margins.
     */
    private interface WindowBody {
        void draw(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY);
    }

    /**
     * Turns a slider's integer value into the text after its label.
     */
    private interface Formatter {
        String format(int value);
    }

    /**
     * Click rectangle with the action to run; rebuilt each frame.
     */
    private record ButtonArea(int x, int y, int w, int h, Runnable action) {
    }

    /**
     * Slider rectangle with its id and value range; updateSlider maps positions back through
     * these.
     */
    private record SliderArea(String id, int x, int y, int w, int h, int min, int max) {
    }

    private record WindowArea(String id, int x, int y, int w, int h) {
    }

    /**
     * Window rectangle after clamping, relative to the hub layout.
     */
    private record WindowDisplay(int x, int y, int w, int h) {
    }

    /**
     * current is true for packs enabled now and false for saved bindings of packs not enabled.
     */
    private record PackBindingRow(boolean current, String packId, String presetName) {
    }
}
