/*
 * Draws a centered, scalable settings panel for Anchor Glow and routes mouse input through hit
 * areas recorded while drawing. Each draw clears and refills `buttons`, so a click acts on the
 * layout of the last frame. The press handler relies on the info panel's close button being added
 * last. A press on the scale slider or the info panel's grip sets `dragging`, drag events then
 * update the config or panel width, and the release clears the drag and saves. Mouse coordinates
 * are divided by the same scale used for drawing, so hit tests line up with what is drawn.
 */
package me.elroto.anchorglow.gui;

import java.util.ArrayList;
import java.util.List;

import me.elroto.anchorglow.config.AnchorGlowConfig;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;

public final class AnchorGlowScreen extends class_437 {
    /**
     * Colors are packed ARGB ints with alpha in the top byte, so the F2/F0 prefixes are nearly
     * opaque and the 66/33 ones translucent.
     */
    private static final int BACKGROUND = 0xF20E1119;
    private static final int SHADOW = 0x66000000;
    private static final int PANEL = 0xF0151923;
    private static final int PANEL_TOP = 0xF01C2230;
    private static final int CARD = 0xD9212632;
    private static final int CARD_ALT = 0xD9293040;
    private static final int CARD_DARK = 0xBB0B0E15;
    private static final int BUTTON = 0xFF5E6470;
    private static final int BUTTON_HOVER = 0xFF737B89;
    private static final int BUTTON_ON = 0xFF566D67;
    private static final int BUTTON_OFF = 0xFF343943;
    private static final int BUTTON_DANGER = 0xFF604D58;
    private static final int LINE = 0x77FFFFFF;
    private static final int LINE_SOFT = 0x33FFFFFF;
    private static final int ACCENT = 0xFFB379FF;
    private static final int ACCENT_SOFT = 0x668B55FF;
    private static final int TEXT = 0xFFECEEF5;
    private static final int MUTED = 0xFFA6ADBB;
    private static final int DIM = 0xFF737B8B;
    private static final int GOOD = 0xFF87E8B5;
    private static final int WARNING = 0xFFFFD98A;
    private final class_437 parent;
    /**
     * Rebuilt on every draw by addButton; input handlers read the areas left by the most recent
     * frame.
     */
    private final ArrayList<ButtonArea> buttons = new ArrayList<>();
    /**
     * An empty string means no drag. Otherwise it holds "scale" or "infoResize", and drag and
     * release events test it by value.
     */
    private String dragging = "";
    private boolean infoOpen;
    private int infoScroll;
    /**
     * Requested width of the info panel, kept in 290..520 by updateInfoWidth. drawInfoPanel
     * narrows it further to fit the main panel.
     */
    private int infoWidth = 370;
    /**
     * Info panel geometry and content height as last drawn; the press, scroll and resize code
     * hit-tests against these values.
     */
    private int infoX;
    private int infoY;
    private int infoW;
    private int infoH;
    private int infoContentH;
    /**
     * The info panel's left edge when the resize drag began. The panel is anchored on its right,
     * so its drawn left edge moves with each resize and cannot be the measure.
     */
    private int infoResizeX;
    /**
     * Slider track rectangle, written by drawPanel just before the slider is drawn and read by the
     * press and drag code.
     */
    private int scaleX;
    private int scaleY;
    private int scaleH;

    public AnchorGlowScreen(class_437 parent) {
        super(class_2561.method_43470("Anchor Glow"));
        this.parent = parent;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, BACKGROUND);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        // Converts the mouse into panel-local units for hover checks. At scale 1.25, a mouse at
        // (250, 100) becomes (200, 80).
        float scale = this.menuScale();
        int localMouseX = (int)Math.floor(mouseX / (double)scale);
        int localMouseY = (int)Math.floor(mouseY / (double)scale);
        // The scale is pushed, applied and popped around the panel so that only panel drawing is
        // scaled and the background fill is not.
        context.method_51448().method_22903();
        context.method_51448().method_22905(scale, scale, 1.0f);
        this.drawPanel(context, localMouseX, localMouseY, config);
        context.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
        float scale = this.menuScale();
        double localX = mouseX / scale;
        double localY = mouseY / scale;
        // The resize grip lies inside the info panel, so it is tested before the general panel hit
        // test. Recording the current left edge fixes the point the width is measured from for the
        // whole drag.
        if (this.infoOpen && AnchorGlowScreen.inside(localX, localY, this.infoX + this.infoW - 9, this.infoY + 34, 8, this.infoH - 44)) {
            this.dragging = "infoResize";
            this.infoResizeX = this.infoX;
            this.updateInfoWidth(localX);
            return true;
        }
        // The open info panel covers the content, so a press inside it reaches only the panel's
        // close button, the last one added, and is consumed either way.
        if (this.infoOpen && AnchorGlowScreen.inside(localX, localY, this.infoX, this.infoY, this.infoW, this.infoH)) {
            ButtonArea close = this.buttons.get(this.buttons.size() - 1);
            if (AnchorGlowScreen.inside(localX, localY, close.x(), close.y(), close.w(), close.h())) {
                close.action().run();
            }
            return true;
        }
        // The first matching area wins. Outside the info panel, the laid-out buttons do not
        // overlap.
        for (ButtonArea button : this.buttons) {
            if (!AnchorGlowScreen.inside(localX, localY, button.x(), button.y(), button.w(), button.h())) continue;
            button.action().run();
            return true;
        }
        // The slider is tested only after the buttons, so a button over the track would take the
        // press.
        if (AnchorGlowScreen.inside(localX, localY, this.scaleX, this.scaleY, 12, this.scaleH)) {
            this.dragging = "scale";
            this.updateScale(localY);
            return true;
        }
        return super.method_25402(mouseX, mouseY, mouseButton);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int mouseButton) {
        // Saving happens once when a drag ends, rather than on every drag step.
        if (!this.dragging.isBlank()) {
            this.dragging = "";
            AnchorGlowConfigManager.save();
            return true;
        }
        return super.method_25406(mouseX, mouseY, mouseButton);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int mouseButton, double offsetX, double offsetY) {
        // No hit test is needed here; an active drag keeps following the mouse even outside the
        // slider or grip.
        double localX = mouseX / this.menuScale();
        double localY = mouseY / this.menuScale();
        if (this.dragging.equals("scale")) {
            this.updateScale(localY);
            return true;
        }
        if (this.dragging.equals("infoResize")) {
            this.updateInfoWidth(localX);
            return true;
        }
        return super.method_25403(mouseX, mouseY, mouseButton, offsetX, offsetY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        float scale = this.menuScale();
        double localX = mouseX / scale;
        double localY = mouseY / scale;
        if (this.infoOpen && AnchorGlowScreen.inside(localX, localY, this.infoX, this.infoY, this.infoW, this.infoH)) {
            // Each wheel unit moves 18 units, and positive vertical amounts scroll toward the top.
            // With verticalAmount -1, infoScroll rises by 18, capped at maxInfoScroll.
            this.infoScroll = AnchorGlowConfig.clamp(this.infoScroll - (int)Math.round(verticalAmount * 18.0), 0, this.maxInfoScroll());
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25419() {
        // The config is saved before leaving. The switch to `parent` is skipped when field_22787
        // is null.
        AnchorGlowConfigManager.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void drawPanel(class_332 context, int mouseX, int mouseY, AnchorGlowConfig config) {
        this.buttons.clear();
        // Screen size in local units. The panel is clamped to 390..760 by 285..450 with a 15-unit
        // margin, so a local width of 500 gives a panel width of 470.
        int screenW = (int)Math.floor(this.field_22789 / this.menuScale());
        int screenH = (int)Math.floor(this.field_22790 / this.menuScale());
        int panelW = Math.max(390, Math.min(760, screenW - 30));
        int panelH = Math.max(285, Math.min(450, screenH - 30));
        int x = (screenW - panelW) / 2;
        int y = (screenH - panelH) / 2;
        this.drawSoftBox(context, x, y, panelW, panelH, PANEL, LINE);
        context.method_25294(x + 4, y + 4, x + panelW - 4, y + 36, PANEL_TOP);
        context.method_25294(x + 4, y + 36, x + panelW - 4, y + 37, LINE_SOFT);
        context.method_25294(x + 4, y + 37, x + 7, y + panelH - 4, ACCENT_SOFT);
        context.method_25303(this.field_22793, "Anchor Glow", x + 18, y + 13, TEXT);
        String enabledText = config.enabled ? "Enabled" : "Disabled";
        context.method_25303(this.field_22793, enabledText, x + panelW - 18 - this.field_22793.method_1727(enabledText), y + 13, config.enabled ? GOOD : MUTED);
        // The slider runs down the panel's left side, starting 54 below the top and ending 34
        // above the bottom.
        this.scaleX = x + 12;
        this.scaleY = y + 54;
        this.scaleH = panelH - 88;
        this.drawScaleSlider(context, mouseX, mouseY, config);
        int contentX = x + 40;
        int contentY = y + 58;
        int contentW = panelW - 64;
        this.drawStatusCard(context, contentX, contentY, contentW, config);
        int rowY = contentY + 72;
        int gap = 10;
        // Each width is a third of the content width less two gaps, clamped per button. With
        // contentW 696, the share is 225, so the widths come out as 168, 175 and 190.
        int enabledW = Math.max(132, Math.min(168, (contentW - gap * 2) / 3));
        int resetW = Math.max(132, Math.min(175, (contentW - gap * 2) / 3));
        int editorW = Math.max(138, Math.min(190, (contentW - gap * 2) / 3));
        this.addButton(context, contentX, rowY, enabledW, 26, config.enabled ? "Enabled: ON" : "Enabled: OFF", mouseX, mouseY, () -> {
            config.enabled = !config.enabled;
            AnchorGlowConfigManager.save();
        }, config.enabled, false);
        this.addButton(context, contentX + enabledW + gap, rowY, resetW, 26, "Reset All Settings", mouseX, mouseY, () -> {
            AnchorGlowConfigManager.resetSettingsKeepPresetsAndPackBindings();
            // The info scroll returns to the top after a reset.
            this.infoScroll = 0;
        }, true, true);
        int editorX = contentX;
        int editorY = rowY + 44;
        this.addButton(context, editorX, editorY, editorW, 26, config.editorMode ? "Editor Mode: ON" : "Editor Mode: OFF", mouseX, mouseY, () -> {
            config.editorMode = !config.editorMode;
            // Turning editor mode on also turns the overlay on. Turning it off leaves the overlay
            // flag as it is.
            if (config.editorMode) {
                config.editorOverlayEnabled = true;
            }
            AnchorGlowConfigManager.save();
        }, config.editorMode, false);
        this.addButton(context, editorX + editorW + 7, editorY, 24, 26, "?", mouseX, mouseY, () -> {
            this.infoOpen = !this.infoOpen;
            this.infoScroll = 0;
        }, this.infoOpen, false);
        this.addButton(context, editorX + editorW + 41, editorY, 132, 26, "Open Editor", mouseX, mouseY, () -> {
            // Both flags are forced on and saved before the preset files are synced. Only then is
            // a class_408 with an empty string opened.
            config.editorMode = true;
            config.editorOverlayEnabled = true;
            AnchorGlowConfigManager.save();
            AnchorGlowConfigManager.syncPresetFilesForEditorOpen();
            class_310.method_1551().method_1507(new class_408(""));
        }, true, false);
        this.drawSmallHelp(context, contentX, editorY + 44, contentW);
        int bottomY = y + panelH - 36;
        // Done runs the same path as method_25419, so it saves and returns to the parent.
        this.addButton(context, x + panelW - 104, bottomY, 82, 24, "Done", mouseX, mouseY, this::method_25419, true, false);
        // The info panel is drawn last, so its close button is the final entry in `buttons`, which
        // is what method_25402 reads.
        if (this.infoOpen) {
            this.drawInfoPanel(context, x, y, panelW, panelH, mouseX, mouseY);
        }
    }

    private void drawStatusCard(class_332 context, int x, int y, int w, AnchorGlowConfig config) {
        this.drawSoftBox(context, x, y, w, 52, CARD_DARK, LINE_SOFT);
        context.method_25294(x + 8, y + 8, x + 12, y + 44, config.enabled ? GOOD : DIM);
        context.method_25303(this.field_22793, "Status", x + 22, y + 10, MUTED);
        context.method_25303(this.field_22793, config.enabled ? "Anchor Glow is: On" : "Anchor Glow is: Off", x + 22, y + 25, TEXT);
        // A null or blank name shows "No preset". The label is trimmed to at least 40 units or
        // half the card width, then right-aligned 12 units from the edge.
        String preset = this.trim(config.activePresetName == null || config.activePresetName.isBlank() ? "No preset" : config.activePresetName, Math.max(40, w / 2));
        String presetLabel = "Current preset: " + preset;
        context.method_25303(this.field_22793, presetLabel, x + w - 12 - this.field_22793.method_1727(presetLabel), y + 25, MUTED);
    }

    private void drawSmallHelp(class_332 context, int x, int y, int w) {
        this.drawSoftBox(context, x, y, w, 58, CARD, LINE_SOFT);
        context.method_25303(this.field_22793, "Note For Editor", x + 14, y + 10, TEXT);
        context.method_25303(this.field_22793, "Turn Editor Mode on, click Open Editor, then use the Anchor Glow windows in chat.", x + 14, y + 26, MUTED);
        context.method_25303(this.field_22793, "The Performance tab is already set up for the best optimization and fps.", x + 14, y + 38, WARNING);
    }

    private void drawInfoPanel(class_332 context, int panelX, int panelY, int panelW, int panelH, int mouseX, int mouseY) {
        // With infoWidth 370 and panelW 760, the width stays 370. With panelW 390, the cap of
        // panelW - 80 gives 310. Height is capped at 300 and never below 190.
        this.infoW = Math.max(290, Math.min(this.infoWidth, panelW - 80));
        this.infoH = Math.max(190, Math.min(panelH - 88, 300));
        // The panel is anchored 22 units from the main panel's right edge, so widening it moves
        // its left edge leftward.
        this.infoX = panelX + panelW - this.infoW - 22;
        this.infoY = panelY + 58;
        this.drawSoftBox(context, this.infoX, this.infoY, this.infoW, this.infoH, CARD_ALT, LINE);
        context.method_25294(this.infoX + 4, this.infoY + 4, this.infoX + this.infoW - 4, this.infoY + 30, 0xEE222838);
        // Resize grip on the right edge, highlighted while hovered or dragged
        context.method_25294(this.infoX + this.infoW - 9, this.infoY + 34, this.infoX + this.infoW - 2, this.infoY + this.infoH - 10, AnchorGlowScreen.inside(mouseX, mouseY, this.infoX + this.infoW - 9, this.infoY + 34, 8, this.infoH - 44) || this.dragging.equals("infoResize") ? 0x99B379FF : 0x554D5565);
        context.method_25303(this.field_22793, "Editor Info", this.infoX + 14, this.infoY + 13, TEXT);
        this.addButton(context, this.infoX + this.infoW - 30, this.infoY + 8, 18, 18, "X", mouseX, mouseY, () -> {
            this.infoOpen = false;
            this.infoScroll = 0;
        }, true, false);
        int textX = this.infoX + 14;
        // Scroll offsets the starting line, and drawInfoParagraph hides the lines that fall
        // outside the visible band.
        int textY = this.infoY + 44 - this.infoScroll;
        int textW = this.infoW - 36;
        int startY = textY;
        textY = this.drawInfoParagraph(context, "How to use it", textX, textY, textW, TEXT, true);
        textY = this.drawInfoParagraph(context, "Turn Editor Mode on, then click Open Editor. It opens the chat editor overlay where the main Anchor Glow window shows up.", textX, textY + 6, textW, MUTED, false);
        textY = this.drawInfoParagraph(context, "In the main Anchor Glow window you can open the windows you want, like Colors, Presets, Pack Binding, Settings, Performance, and Picker.", textX, textY + 8, textW, MUTED, false);
        textY = this.drawInfoParagraph(context, "To pick a color, open the Colors tab, click the Pick button, then click the part of the anchor texture you want to glow.", textX, textY + 8, textW, MUTED, false);
        textY = this.drawInfoParagraph(context, "After you pick a color you can change the sliders for glow, bloom, spread, thickness, threshold, and strength until it looks right.", textX, textY + 8, textW, MUTED, false);
        textY = this.drawInfoParagraph(context, "Performance", textX, textY + 12, textW, TEXT, true);
        textY = this.drawInfoParagraph(context, "It is not recommended to change things in Performance. It is already set to the optimal settings and changing them can lower framerate.", textX, textY + 6, textW, WARNING, false);
        textY = this.drawInfoParagraph(context, "Presets", textX, textY + 12, textW, TEXT, true);
        textY = this.drawInfoParagraph(context, "Presets save your current glow setup. Pack Binding can connect a preset to a resource pack so it loads the right look when that pack is on.", textX, textY + 6, textW, MUTED, false);
        // Measured after drawing, so the scroll limit follows the current wrapping. Before the
        // first draw, the height is 0 and no scrolling is possible.
        this.infoContentH = Math.max(0, textY - startY + 16);
        int maxScroll = this.maxInfoScroll();
        if (this.infoScroll > maxScroll) {
            this.infoScroll = maxScroll;
        }
        if (maxScroll > 0) {
            int barX = this.infoX + this.infoW - 19;
            int barY = this.infoY + 38;
            int barH = this.infoH - 54;
            context.method_25294(barX, barY, barX + 4, barY + barH, 0x441B202B);
            // The handle size is proportional to the visible share, with a minimum of 18. With
            // barH 246 and maxScroll 100, the handle is round(246 * 246 / 346) = 175, and it
            // travels the remaining 71 units in proportion to infoScroll.
            int handleH = Math.max(18, (int)Math.round(barH * ((double)barH / (barH + maxScroll))));
            int handleY = barY + (int)Math.round((barH - handleH) * ((double)this.infoScroll / maxScroll));
            context.method_25294(barX, handleY, barX + 4, handleY + handleH, 0xFFC9CDD8);
        }
    }

    /**
     * Every wrapped line advances the y position, but only lines inside the band from 38 below the
     * panel top to 12 above its bottom are drawn. The returned y therefore still counts hidden
     * lines toward the content height.
     */
    private int drawInfoParagraph(class_332 context, String text, int x, int y, int w, int color, boolean title) {
        List<String> lines = this.wrap(text, w);
        int drawY = y;
        int minY = this.infoY + 38;
        int maxY = this.infoY + this.infoH - 12;
        for (String line : lines) {
            if (drawY >= minY && drawY <= maxY) {
                context.method_25303(this.field_22793, line, x, drawY, color);
            }
            drawY += title ? 12 : 11;
        }
        return drawY;
    }

    private void drawScaleSlider(class_332 context, int mouseX, int mouseY, AnchorGlowConfig config) {
        context.method_25294(this.scaleX, this.scaleY, this.scaleX + 12, this.scaleY + this.scaleH, AnchorGlowScreen.inside(mouseX, mouseY, this.scaleX - 2, this.scaleY, 16, this.scaleH) ? 0x77322344 : 0x55242A34);
        this.outline(context, this.scaleX, this.scaleY, 12, this.scaleH, LINE_SOFT);
        // Maps 60..160 percent onto 0..1, with the handle at the top for 160. For example, 110
        // percent gives t 0.5, which places the handle at mid-track.
        double t = (config.menuScalePercent - 60) / 100.0;
        int handleY = this.scaleY + 5 + (int)Math.round((1.0 - t) * Math.max(1, this.scaleH - 10));
        context.method_25294(this.scaleX + 2, handleY - 5, this.scaleX + 10, handleY + 5, 0xFFD7DAE3);
    }

    private void updateScale(double mouseY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        // This is the inverse of the slider drawing. A mouse 5 units below the track top gives t 1
        // and 160 percent, and anything below the track's lower end clamps to 60.
        double t = 1.0 - AnchorGlowScreen.clamp((mouseY - this.scaleY - 5.0) / Math.max(1, this.scaleH - 10), 0.0, 1.0);
        config.menuScalePercent = AnchorGlowConfig.clamp(60 + (int)Math.round(t * 100.0), 60, 160);
    }

    private void updateInfoWidth(double mouseX) {
        // Width is the distance from the panel's left edge, where it stood when the drag began, to
        // the mouse. After a resize the scroll is rechecked against the new content height.
        this.infoWidth = AnchorGlowConfig.clamp((int)Math.round(mouseX - this.infoResizeX), 290, 520);
        this.infoScroll = AnchorGlowConfig.clamp(this.infoScroll, 0, this.maxInfoScroll());
    }

    private int maxInfoScroll() {
        // The visible text height is infoH - 58. With content 400 and infoH 300, the maximum
        // scroll is 158; shorter content gives 0.
        return Math.max(0, this.infoContentH - Math.max(1, this.infoH - 58));
    }

    /**
     * Color precedence is hover, then danger, then on/off. The hit area is recorded after drawing,
     * in the same order as the buttons are laid out.
     */
    private void addButton(class_332 context, int x, int y, int w, int h, String label, int mouseX, int mouseY, Runnable action, boolean on, boolean danger) {
        boolean hover = AnchorGlowScreen.inside(mouseX, mouseY, x, y, w, h);
        int color = hover ? BUTTON_HOVER : (danger ? BUTTON_DANGER : (on ? BUTTON_ON : BUTTON_OFF));
        this.drawSoftBox(context, x, y, w, h, color, hover ? 0xAAFFFFFF : LINE_SOFT);
        // The label is trimmed to 8 units less than the button width and centered horizontally.
        context.method_25300(this.field_22793, this.trim(label, w - 8), x + w / 2, y + Math.max(6, (h - 8) / 2), TEXT);
        this.buttons.add(new ButtonArea(x, y, w, h, action));
    }

    /**
     * The shadow is offset by (3, 4). Two overlapping fills, each inset 2 on one axis, cut the
     * corners. A faint top highlight and a one-unit inset outline finish the box.
     */
    private void drawSoftBox(class_332 context, int x, int y, int w, int h, int color, int line) {
        context.method_25294(x + 3, y + 4, x + w + 3, y + h + 4, SHADOW);
        context.method_25294(x + 2, y, x + w - 2, y + h, color);
        context.method_25294(x, y + 2, x + w, y + h - 2, color);
        context.method_25294(x + 2, y + 1, x + w - 2, y + 2, 0x22FFFFFF);
        this.outline(context, x + 1, y + 1, w - 2, h - 2, line);
    }

    /**
     * The saved percent is capped so that a 420 by 310 local area fits the window, with a floor of
     * 0.5. At 840 by 480 and 160 percent, the result is min(1.6, 2.0, 1.548) = 1.548.
     */
    private float menuScale() {
        float wanted = AnchorGlowConfigManager.get().menuScalePercent / 100.0f;
        float maxByWidth = this.field_22789 <= 0 ? wanted : this.field_22789 / 420.0f;
        float maxByHeight = this.field_22790 <= 0 ? wanted : this.field_22790 / 310.0f;
        return Math.max(0.5f, Math.min(wanted, Math.min(maxByWidth, maxByHeight)));
    }

    /**
     * Wraps greedily by measured width, splitting on single spaces. A word wider than the limit
     * stays whole on its own line. Null, blank or non-positive widths give one empty line.
     */
    private List<String> wrap(String value, int pixels) {
        ArrayList<String> lines = new ArrayList<String>();
        if (value == null || value.isBlank() || pixels <= 0) {
            lines.add("");
            return lines;
        }
        StringBuilder line = new StringBuilder();
        for (String word : value.split(" ")) {
            if (line.isEmpty()) {
                line.append(word);
                continue;
            }
            String next = line + " " + word;
            if (this.field_22793.method_1727(next) <= pixels) {
                line.append(" ").append(word);
                continue;
            }
            lines.add(line.toString());
            line = new StringBuilder(word);
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Adds characters one at a time while the text plus "..." still fits. If even one character
     * does not fit, only "..." is returned. Null or non-positive widths give an empty string.
     */
    private String trim(String value, int pixels) {
        if (value == null || pixels <= 0) {
            return "";
        }
        if (this.field_22793.method_1727(value) <= pixels) {
            return value;
        }
        String suffix = "...";
        int suffixWidth = this.field_22793.method_1727(suffix);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); ++i) {
            String next = builder + value.substring(i, i + 1);
            if (this.field_22793.method_1727(next) + suffixWidth > pixels) {
                break;
            }
            builder.append(value.charAt(i));
        }
        return builder + suffix;
    }

    /**
     * Draws four one-unit edges inside the given rectangle.
     */
    private void outline(class_332 context, int x, int y, int w, int h, int color) {
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y, x + 1, y + h, color);
        context.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * The range is half-open, so a point on the right or bottom edge counts as outside.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    /**
     * This is a double-valued clamp, used for the slider fraction; AnchorGlowConfig.clamp handles
     * the int cases.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A clickable rectangle in panel-local units, paired with the action it runs. Each one is
     * valid only until the next draw clears the list.
     */
    private static final class ButtonArea {
        private final int x;
        private final int y;
        private final int w;
        private final int h;
        private final Runnable action;

        private ButtonArea(int x, int y, int w, int h, Runnable action) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.action = action;
        }

        private int x() {
            return this.x;
        }

        private int y() {
            return this.y;
        }

        private int w() {
            return this.w;
        }

        private int h() {
            return this.h;
        }

        private Runnable action() {
            return this.action;
        }
    }
}
