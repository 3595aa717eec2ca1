/*
 * Draws a floating editor hub over screens of type class_408 and routes raw mouse and key input
 * into one shared AnchorGlowEditorPanel, but only while editorMode and editorOverlayEnabled are
 * both set. Every input path first finds the hub's on-screen box and scale with hubDisplay, then
 * converts screen coordinates to hub-local units by subtracting the hub origin and dividing by the
 * scale before handing them to the panel. Dragging or resizing the hub is tracked in static fields
 * that are set on click, updated on drag and cleared on release, where the config is saved. While
 * the hub is being dragged, window positions are snapshotted so that the windows can be
 * re-anchored when the drag ends.
 */
package me.elroto.anchorglow.gui;

import java.util.HashMap;
import java.util.Map;

import me.elroto.anchorglow.config.AnchorGlowConfig;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.config.AnchorGlowWindowState;
import me.elroto.anchorglow.runtime.AnchorGlowRuntime;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;

public final class AnchorGlowEditorOverlay {
    private static final int TITLE_HEIGHT = 18;
    private static final int RESIZE_SIZE = 14;
    private static final AnchorGlowEditorPanel PANEL = new AnchorGlowEditorPanel();
    /**
     * Window x and y per config.windows key, taken when a hub drag starts; a non-empty map is what
     * freezes floating windows during the drag, and it is emptied on release.
     */
    private static final Map<String, WindowSnapshot> HUB_DRAG_WINDOW_STARTS = new HashMap<>();

    private static boolean draggingHub;
    private static boolean resizingHub;
    /**
     * Set by a click or scroll inside the hub or a floating window, so that the following release
     * is still reported as consumed even if the panel ignores it.
     */
    private static boolean focused;
    private static double dragStartX;
    private static double dragStartY;
    /**
     * startX/startY hold the clamped hub origin at drag start, and startW/startH hold the unscaled
     * hub size at resize start.
     */
    private static int startX;
    private static int startY;
    private static int startW;
    private static int startH;
    /**
     * Remembers the screen instance the preset files were last synced for; it is reset to null
     * whenever the overlay is inactive, so each new opening syncs once.
     */
    private static class_437 lastPresetSyncScreen;

    private AnchorGlowEditorOverlay() {
    }

    /**
     * Presets are synced only on the first frame drawn for a new screen object, not on every
     * frame.
     */
    public static void renderScreen(class_437 screen, class_332 context, int mouseX, int mouseY, float delta) {
        if (!(screen instanceof class_408) || !AnchorGlowConfigManager.get().editorMode || !AnchorGlowConfigManager.get().editorOverlayEnabled) {
            lastPresetSyncScreen = null;
            return;
        }
        if (lastPresetSyncScreen != screen) {
            lastPresetSyncScreen = screen;
            AnchorGlowConfigManager.syncPresetFilesForEditorOpen();
        }
        render(context, mouseX, mouseY, delta);
    }

    /**
     * Action 1 is handled as a click and action 0 as a release; any other action value passes
     * through unconsumed.
     */
    public static boolean rawMouseButton(int button, int action) {
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof class_408) || !AnchorGlowConfigManager.get().editorMode || !AnchorGlowConfigManager.get().editorOverlayEnabled) {
            return false;
        }
        double mouseX = scaledMouseX(client);
        double mouseY = scaledMouseY(client);
        if (action == 1) {
            return mouseClicked(mouseX, mouseY, button);
        } else if (action == 0) {
            return mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    public static boolean rawMouseScroll(double horizontalAmount, double verticalAmount) {
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof class_408) || !AnchorGlowConfigManager.get().editorMode || !AnchorGlowConfigManager.get().editorOverlayEnabled) {
            return false;
        }
        double mouseX = scaledMouseX(client);
        double mouseY = scaledMouseY(client);
        return mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Movement is treated as a drag with zero offsets; mouseDragged applies hub drag and resize
     * from absolute positions, so the offsets are not needed for those.
     */
    public static boolean rawMouseMoved(double mouseX, double mouseY, int button) {
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof class_408) || !AnchorGlowConfigManager.get().editorMode || !AnchorGlowConfigManager.get().editorOverlayEnabled) {
            return false;
        }
        return mouseDragged(mouseX, mouseY, button, 0.0D, 0.0D);
    }

    public static boolean rawKeyPressed(int keyCode, int scanCode, int modifiers, int action) {
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof class_408) || !AnchorGlowConfigManager.get().editorMode || !AnchorGlowConfigManager.get().editorOverlayEnabled) {
            return false;
        }
        // Input with action 0 is left unconsumed, so only other actions reach the panel.
        if (action == 0) {
            return false;
        }
        return PANEL.keyPressed(keyCode, scanCode, modifiers);
    }

    public static boolean rawCharTyped(char chr, int modifiers) {
        class_310 client = class_310.method_1551();
        if (!(client.field_1755 instanceof class_408) || !AnchorGlowConfigManager.get().editorMode || !AnchorGlowConfigManager.get().editorOverlayEnabled) {
            return false;
        }
        return PANEL.charTyped(chr, modifiers);
    }

    private static void render(class_332 context, int mouseX, int mouseY, float delta) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        int screenW = context.method_51421();
        int screenH = context.method_51443();
        HubDisplay hub = hubDisplay(screenW, screenH);
        float scale = hub.scale();
        // Floor keeps negative local coordinates correct: a mouse 3 px left of the hub at scale 2
        // gives -1.5, which floors to -2 instead of truncating to -1.
        int localMouseX = (int) Math.floor((mouseX - hub.x()) / scale);
        int localMouseY = (int) Math.floor((mouseY - hub.y()) / scale);
        // The final render argument below is false exactly when the separate frozen pass draws the
        // floating windows instead.
        boolean freezeFloatingWindows = draggingHub && !HUB_DRAG_WINDOW_STARTS.isEmpty();

        PANEL.setScreenTransform(hub.x(), hub.y(), scale);

        context.method_51448().method_22903();
        context.method_51448().method_46416(hub.x(), hub.y(), 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        // The layout is given in unscaled hub units, and the matrix pushed above maps it to the
        // screen.
        PANEL.render(context, new AnchorGlowEditorPanel.Layout(0, 0, config.hubWidth, config.hubHeight, true), localMouseX, localMouseY, delta, !freezeFloatingWindows);
        context.method_51448().method_22909();

        // While the hub is dragged, floating windows stay drawn at the hub's drag start position
        if (freezeFloatingWindows) {
            int frozenMouseX = (int) Math.floor((mouseX - startX) / scale);
            int frozenMouseY = (int) Math.floor((mouseY - startY) / scale);
            PANEL.setScreenTransform(startX, startY, scale);
            context.method_51448().method_22903();
            context.method_51448().method_46416(startX, startY, 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            PANEL.renderFloatingWindowsOnly(context, new AnchorGlowEditorPanel.Layout(0, 0, config.hubWidth, config.hubHeight, true), frozenMouseX, frozenMouseY);
            context.method_51448().method_22909();
            // Restores the live hub transform, so that input arriving after this frame maps
            // against the hub's current position rather than the frozen one.
            PANEL.setScreenTransform(hub.x(), hub.y(), scale);
        }
    }

    /**
     * Clicks outside both the hub and every floating window are either used to pick a screen color
     * or drop focus and pass through.
     */
    private static boolean mouseClicked(double mouseX, double mouseY, int button) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        int screenW = class_310.method_1551().method_22683().method_4486();
        int screenH = class_310.method_1551().method_22683().method_4502();
        HubDisplay hub = hubDisplay(screenW, screenH);
        float scale = hub.scale();
        int actualW = hub.actualW();
        int actualH = hub.actualH();
        double localX = (mouseX - hub.x()) / scale;
        double localY = (mouseY - hub.y()) / scale;
        boolean insideHub = inside(mouseX, mouseY, hub.x(), hub.y(), actualW, actualH);
        boolean insideWindow = PANEL.containsFloatingWindow(localX, localY);
        if (!insideHub && !insideWindow) {
            if (AnchorGlowRuntime.isPickingColor()) {
                AnchorGlowEditorPanel.pickScreenColor((int) mouseX, (int) mouseY, color -> {
                    AnchorGlowRuntime.setPickedColor(color);
                    AnchorGlowRuntime.setPickingColor(false);
                    PANEL.addPickedColor(color);
                });
                return true;
            }
            focused = false;
            PANEL.blur();
            return false;
        }
        // The resize corner is tested before the title bar, so on a hub small enough for them to
        // overlap, the corner wins; clicks landing on a floating window skip both tests.
        focused = true;

        if (insideHub && !insideWindow && inside(mouseX, mouseY, hub.x() + actualW - RESIZE_SIZE, hub.y() + actualH - RESIZE_SIZE, RESIZE_SIZE, RESIZE_SIZE)) {
            // Stores the clamped display position back into the config, so a stored position that
            // is off screen does not make the hub jump when resizing begins.
            config.hubX = hub.x();
            config.hubY = hub.y();
            resizingHub = true;
            dragStartX = mouseX;
            dragStartY = mouseY;
            startW = config.hubWidth;
            startH = config.hubHeight;
            PANEL.blur();
            return true;
        }
        if (insideHub && !insideWindow && localY >= 0.0D && localY < TITLE_HEIGHT) {
            // As with resizing, the drag starts from where the hub is actually drawn, not from a
            // stored value that hubDisplay had to clamp.
            config.hubX = hub.x();
            config.hubY = hub.y();
            draggingHub = true;
            dragStartX = mouseX;
            dragStartY = mouseY;
            startX = config.hubX;
            startY = config.hubY;
            snapshotWindowsForHubDrag(config);
            PANEL.blur();
            return true;
        }
        return PANEL.mouseClicked(localX, localY, button);
    }

    private static boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends a hub drag or resize: window offsets are committed before the snapshot map is
        // cleared, because the commit reads it, and then the config is saved.
        if (draggingHub || resizingHub) {
            if (draggingHub) {
                commitFrozenWindowPositions(AnchorGlowConfigManager.get(), editorScale(
                        class_310.method_1551().method_22683().method_4486(),
                        class_310.method_1551().method_22683().method_4502()));
            }
            draggingHub = false;
            resizingHub = false;
            HUB_DRAG_WINDOW_STARTS.clear();
            AnchorGlowConfigManager.save();
            return true;
        }
        int screenW = class_310.method_1551().method_22683().method_4486();
        int screenH = class_310.method_1551().method_22683().method_4502();
        HubDisplay hub = hubDisplay(screenW, screenH);
        float scale = hub.scale();
        double localX = (mouseX - hub.x()) / scale;
        double localY = (mouseY - hub.y()) / scale;
        // A release after a click inside the overlay counts as consumed even when the panel
        // ignores it.
        return PANEL.mouseReleased(localX, localY, button) || focused;
    }

    private static boolean mouseDragged(double mouseX, double mouseY, int button, double offsetX, double offsetY) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        int screenW = class_310.method_1551().method_22683().method_4486();
        int screenH = class_310.method_1551().method_22683().method_4502();
        HubDisplay hub = hubDisplay(screenW, screenH);
        float scale = hub.scale();
        if (draggingHub) {
            // The position comes from the start point plus the total mouse delta, not from
            // accumulated steps, so rounding does not drift; for example, a start of 100 and a
            // move from 50 to 83 gives 133 before clamping.
            config.hubX = startX + (int) Math.round(mouseX - dragStartX);
            config.hubY = startY + (int) Math.round(mouseY - dragStartY);
            clampHub(screenW, screenH);
            return true;
        }
        if (resizingHub) {
            // The screen delta is divided by the scale so the size stays in unscaled units; for
            // example, a start width of 300 and a move of 60 px at scale 2 gives 330, within the
            // range 240 to 620.
            config.hubWidth = AnchorGlowConfig.clamp(startW + (int) Math.round((mouseX - dragStartX) / scale), 240, 620);
            config.hubHeight = AnchorGlowConfig.clamp(startH + (int) Math.round((mouseY - dragStartY) / scale), 160, 520);
            clampHub(screenW, screenH);
            return true;
        }
        double localX = (mouseX - hub.x()) / scale;
        double localY = (mouseY - hub.y()) / scale;
        return PANEL.mouseDragged(localX, localY, button, offsetX / scale, offsetY / scale);
    }

    private static boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int screenW = class_310.method_1551().method_22683().method_4486();
        int screenH = class_310.method_1551().method_22683().method_4502();
        HubDisplay hub = hubDisplay(screenW, screenH);
        float scale = hub.scale();
        int actualW = hub.actualW();
        int actualH = hub.actualH();
        double localX = (mouseX - hub.x()) / scale;
        double localY = (mouseY - hub.y()) / scale;
        if (!inside(mouseX, mouseY, hub.x(), hub.y(), actualW, actualH) && !PANEL.containsFloatingWindow(localX, localY)) {
            return false;
        }
        focused = true;
        return PANEL.mouseScrolled(localX, localY, horizontalAmount, verticalAmount);
    }

    private static double scaledMouseX(class_310 client) {
        // Rescales the raw cursor coordinate by the ratio of the width used for hub layout to the
        // other window width, putting it in the same units as the screenW passed to hubDisplay.
        return client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480();
    }

    private static double scaledMouseY(class_310 client) {
        return client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507();
    }

    /**
     * Computes where the hub is drawn without changing the config; for example, with a width of
     * 488, hubWidth 320 and scale 1.2167, actualW is 389, maxX is max(4, 95) = 95, and a stored
     * hubX of 200 is drawn at 95.
     */
    private static HubDisplay hubDisplay(int screenW, int screenH) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        float scale = editorScale(screenW, screenH);
        int actualW = Math.round(config.hubWidth * scale);
        int actualH = Math.round(config.hubHeight * scale);
        // The inner max keeps the bound at 4 when the scaled hub is wider than the screen, so the
        // hub stays pinned at the left edge instead of getting a negative x.
        int maxX = Math.max(4, screenW - actualW - 4);
        int maxY = Math.max(4, screenH - actualH - 4);
        int x = Math.max(4, Math.min(config.hubX, maxX));
        int y = Math.max(4, Math.min(config.hubY, maxY));
        return new HubDisplay(x, y, actualW, actualH, scale);
    }

    /**
     * Null window states are skipped here and again on commit, so windows without state are never
     * moved.
     */
    private static void snapshotWindowsForHubDrag(AnchorGlowConfig config) {
        HUB_DRAG_WINDOW_STARTS.clear();
        for (Map.Entry<String, AnchorGlowWindowState> entry : config.windows.entrySet()) {
            AnchorGlowWindowState state = entry.getValue();
            if (state != null) {
                HUB_DRAG_WINDOW_STARTS.put(entry.getKey(), new WindowSnapshot(state.x, state.y));
            }
        }
    }

    // Shifts the hub-relative window positions so the windows keep their on-screen place after the hub moved
    private static void commitFrozenWindowPositions(AnchorGlowConfig config, float scale) {
        if (HUB_DRAG_WINDOW_STARTS.isEmpty()) {
            return;
        }
        // The hub movement is converted back to hub-local units; for example, a hub moved from 100
        // to 160 at scale 2 gives an offset of -30, so a window stored at 50 becomes 20. The floor
        // of 0.5 matches the one in editorScale.
        int offsetX = Math.round((startX - config.hubX) / Math.max(0.5F, scale));
        int offsetY = Math.round((startY - config.hubY) / Math.max(0.5F, scale));
        for (Map.Entry<String, WindowSnapshot> entry : HUB_DRAG_WINDOW_STARTS.entrySet()) {
            AnchorGlowWindowState state = config.windows.get(entry.getKey());
            WindowSnapshot snapshot = entry.getValue();
            if (state != null && snapshot != null) {
                state.x = snapshot.x() + offsetX;
                state.y = snapshot.y() + offsetY;
            }
        }
    }

    /**
     * Unlike hubDisplay, this writes the clamp into the config. It first caps the scaled size at
     * the screen size minus 8, so an oversized hub still lands at 4 instead of being pushed out of
     * range.
     */
    private static void clampHub(int screenW, int screenH) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        float scale = editorScale(screenW, screenH);
        int actualW = Math.round(config.hubWidth * scale);
        int actualH = Math.round(config.hubHeight * scale);
        if (actualW > screenW - 8) {
            actualW = screenW - 8;
        }
        if (actualH > screenH - 8) {
            actualH = screenH - 8;
        }
        config.hubX = Math.max(4, Math.min(config.hubX, Math.max(4, screenW - actualW - 4)));
        config.hubY = Math.max(4, Math.min(config.hubY, Math.max(4, screenH - actualH - 4)));
    }

    /**
     * Picks the smaller of the configured percentage and the scales that fit the hub inside the
     * screen with 4 px margins, but never less than 0.5; for example, 150%, a screen of 488 by 300
     * and a hub of 320 by 240 give min(1.5, 1.5, 1.2167) = 1.2167. A zero-sized screen leaves the
     * wanted scale in place.
     */
    private static float editorScale(int screenW, int screenH) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        float wanted = config.editorScalePercent / 100.0F;
        // The hub size is floored at the resize minimums, 240 and 160, so a smaller stored size
        // cannot inflate the fitting scale.
        float maxByWidth = screenW <= 0 ? wanted : (screenW - 8.0F) / Math.max(240.0F, config.hubWidth);
        float maxByHeight = screenH <= 0 ? wanted : (screenH - 8.0F) / Math.max(160.0F, config.hubHeight);
        return Math.max(0.5F, Math.min(wanted, Math.min(maxByWidth, maxByHeight)));
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The right and bottom edges are exclusive, matching hit areas of width w and height h.
        return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
    }

    private record HubDisplay(int x, int y, int actualW, int actualH, float scale) {
    }

    private record WindowSnapshot(int x, int y) {
    }
}
