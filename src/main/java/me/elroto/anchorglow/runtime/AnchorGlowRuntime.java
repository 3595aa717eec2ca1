/*
 * Keeps a client-side cache of nearby anchor block positions and derives from it whether bloom or
 * direct glow should render, plus screen rectangles for bloom. clientTick drives everything. When
 * there is no world or player, or the mod is disabled, it clears the cache and closes
 * AnchorGlowBloomPostProcessor. Otherwise it either rescans the surrounding volume or revalidates
 * the cached positions, then refreshes the active preset from enabled packs. All state is static
 * and shared, so the render-side queries read whatever the last tick left behind, and color
 * picking plus a short tick countdown turn every effect off.
 */
package me.elroto.anchorglow.runtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import me.elroto.anchorglow.config.AnchorGlowConfig;
import me.elroto.anchorglow.config.AnchorGlowConfigManager;
import me.elroto.anchorglow.config.AnchorGlowPackBinding;
import me.elroto.anchorglow.config.AnchorGlowPreset;
import me.elroto.anchorglow.render.AnchorGlowBloomPostProcessor;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_4184;
import net.minecraft.class_638;

public final class AnchorGlowRuntime {
    /**
     * Filled by scanAnchors and pruned by validateCachedAnchors, with anchorsNearby mirroring its
     * size. After a scan, entries are ordered nearest-first by squared distance to the player.
     */
    private static final ArrayList<class_2338> ANCHOR_POSITIONS = new ArrayList<>();
    /**
     * Lower bound for the idle rescan interval: shouldScanAnchors takes the larger of this and
     * config.scanIntervalTicks, so a configured 100 still waits 240 ticks.
     */
    private static final int PASSIVE_RESCAN_FLOOR_TICKS = 240;
    private static final int MOVEMENT_RESCAN_COOLDOWN_TICKS = 20;

    private static int anchorsNearby;
    /**
     * Pending forced scans; each tick with a positive value consumes one and scans regardless of
     * movement or timers.
     */
    private static int forceScanTicks;
    private static int ticksSinceScan;
    /**
     * Integer.MIN_VALUE in these fields means no scan has happened since the last reset, which
     * shouldScanAnchors treats as a reason to scan.
     */
    private static int lastScanCenterX = Integer.MIN_VALUE;
    private static int lastScanCenterY = Integer.MIN_VALUE;
    private static int lastScanCenterZ = Integer.MIN_VALUE;
    private static int lastScanRange = Integer.MIN_VALUE;
    /**
     * Holds -1 when the limit is off, so toggling the limit or changing the cap counts as a
     * setting change.
     */
    private static int lastScanMax = Integer.MIN_VALUE;
    private static boolean lastScanLimitEnabled;
    /**
     * Millisecond timestamp of the last preset refresh; starting at 0 lets the first call run at
     * once.
     */
    private static long lastPresetUpdate;
    private static String activePackKey = "";
    private static boolean pickingColor;
    /**
     * Counted down once per clientTick; bloom and direct glow stay off while it is positive.
     */
    private static int suppressEffectsTicks;
    private static int pickedColor = 0x8F3CFF;
    private static class_638 lastWorld;

    private AnchorGlowRuntime() {
    }

    /**
     * Must run every client tick, because the suppression countdown, scan timers and preset
     * refresh advance only here. The countdown is decremented before the null checks, so it still
     * expires with no world loaded.
     */
    public static void clientTick(class_310 client) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        if (suppressEffectsTicks > 0) suppressEffectsTicks--;
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            resetAnchorCache();
            AnchorGlowBloomPostProcessor.close();
            return;
        }
        // Even when disabled, the preset refresh still runs, so activePresetName and activePackKey
        // keep tracking the enabled packs while effects are off.
        if (!config.enabled) {
            resetAnchorCache();
            AnchorGlowBloomPostProcessor.close();
            updateActivePreset(client, config);
            return;
        }

        // Incremented before shouldScanAnchors reads it; a scan resets it to 0, so the count
        // includes the current tick.
        ticksSinceScan++;
        if (shouldScanAnchors(client, config)) {
            scanAnchors(client, config);
        } else {
            validateCachedAnchors(client);
        }
        updateActivePreset(client, config);
    }

    /**
     * Taking the max means repeated requests leave at most one pending forced scan, while a larger
     * pending count is kept.
     */
    public static void requestFastScan() {
        forceScanTicks = Math.max(forceScanTicks, 1);
    }

    /**
     * Every condition must hold. anchorsNearby comes from the last clientTick, so the answer
     * reflects the cache rather than the live world.
     */
    public static boolean shouldRenderBloom() {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        return !pickingColor
                && suppressEffectsTicks <= 0
                && config.enabled
                && config.bloomEnabled
                && config.bloomIntensity > 0
                && anchorsNearby > 0
                && config.activePreset().hasBloomColors();
    }

    /**
     * Uses the same gates as bloom except the bloom toggle and intensity; the preset is checked
     * for natural glow colors instead.
     */
    public static boolean shouldRenderDirectGlow() {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        return !pickingColor
                && suppressEffectsTicks <= 0
                && config.enabled
                && anchorsNearby > 0
                && config.activePreset().hasNaturalGlowColors();
    }

    public static boolean shouldRenderEffects() {
        return shouldRenderBloom() || shouldRenderDirectGlow();
    }

    public static int anchorsNearby() {
        return anchorsNearby;
    }

    /**
     * Requires the current screen field_1755 to be a class_408 with both editor flags on;
     * updateActivePreset uses the same test to stop applying pack bindings.
     */
    public static boolean editorCanRender(class_310 client) {
        AnchorGlowConfig config = AnchorGlowConfigManager.get();
        return client != null
                && client.field_1755 instanceof class_408
                && config.editorMode
                && config.editorOverlayEnabled;
    }

    public static boolean isPickingColor() {
        return pickingColor;
    }

    /**
     * Starting a pick sets a three-tick suppression and closes the post processor at once. The
     * countdown starts here, so if picking ends sooner, effects stay off for the rest of those
     * ticks. Clearing the flag leaves the countdown running.
     */
    public static void setPickingColor(boolean value) {
        pickingColor = value;
        if (value) {
            suppressEffectsTicks = 3;
            AnchorGlowBloomPostProcessor.close();
        }
    }

    public static int pickedColor() {
        return pickedColor;
    }

    public static void setPickedColor(int color) {
        // The color is scaled so its brightest channel is 255, then stored without alpha; for
        // example, 0x402010 becomes 0xFF8040.
        pickedColor = normalizePickedColor(color) & 0x00FFFFFF;
    }

    public static String activePackKey() {
        return activePackKey == null ? "" : activePackKey;
    }

    /**
     * Visits the live cache in its stored order.
     */
    public static void forEachAnchor(Consumer<class_2338> consumer) {
        for (class_2338 pos : ANCHOR_POSITIONS) {
            consumer.accept(pos);
        }
    }

    /**
     * Builds one rectangle per cached anchor whose block has at least one corner in front of the
     * camera. Coordinates are pixels of a target of the given size, with the origin at the top
     * left. The view basis is rebuilt on each call from method_19329 and method_19330, with the
     * vertical scale taken from currentFov.
     */
    public static List<BloomRect> anchorBloomRects(int targetWidth, int targetHeight) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null || targetWidth <= 0 || targetHeight <= 0 || ANCHOR_POSITIONS.isEmpty()) return List.of();
        class_4184 camera = client.field_1773.method_19418();
        if (camera == null) return List.of();

        double aspect = targetWidth / (double) Math.max(1, targetHeight);
        double fov = currentFov(client);
        // tanY is the half-height of the view plane at depth 1; at the 70 degree fallback it is
        // about 0.70, so a point 0.70 up at depth 1 lands on the top edge.
        double tanY = Math.tan(Math.toRadians(fov) * 0.5D);
        if (tanY <= 0.001D) return List.of();

        class_243 cameraPos = camera.method_19326();
        class_243 forward = class_243.method_1030(camera.method_19329(), camera.method_19330()).method_1029();
        class_243 worldUp = new class_243(0.0D, 1.0D, 0.0D);
        class_243 right = forward.method_1036(worldUp).method_1029();
        // If right comes out with a near-zero method_1027, a fixed X axis is used instead, so up
        // and the later divisions stay defined.
        if (right.method_1027() < 0.0001D) right = new class_243(1.0D, 0.0D, 0.0D);
        class_243 up = right.method_1036(forward).method_1029();

        ArrayList<BloomRect> rects = new ArrayList<>();
        for (class_2338 pos : ANCHOR_POSITIONS) {
            BloomRect rect = projectAnchorRect(pos, cameraPos, forward, right, up, tanY, aspect, targetWidth, targetHeight);
            if (rect != null) rects.add(rect);
        }
        return rects;
    }

    /**
     * Projects the eight corners of the unit block at pos and takes their screen bounding box,
     * padded and clipped to the target. It returns null when no corner is in front of the camera
     * or when the clipped box is empty.
     */
    private static BloomRect projectAnchorRect(class_2338 pos, class_243 cameraPos, class_243 forward, class_243 right, class_243 up,
                                               double tanY, double aspect, int targetWidth, int targetHeight) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        int visible = 0;
        for (int cx = 0; cx <= 1; cx++) {
            for (int cy = 0; cy <= 1; cy++) {
                for (int cz = 0; cz <= 1; cz++) {
                    class_243 point = new class_243(pos.method_10263() + cx, pos.method_10264() + cy, pos.method_10260() + cz);
                    class_243 rel = point.method_1020(cameraPos);
                    double depth = rel.method_1026(forward);
                    // Corners at depth 0.05 or less are skipped, because dividing by a tiny or
                    // negative depth would blow up or flip the coordinates. A block straddling the
                    // camera is then bounded by its front corners only.
                    if (depth <= 0.05D) continue;
                    double viewX = rel.method_1026(right);
                    double viewY = rel.method_1026(up);
                    double nx = viewX / (depth * tanY * aspect);
                    double ny = viewY / (depth * tanY);
                    // Maps normalized -1..1 coordinates to pixels with Y flipped: nx 0 gives
                    // width/2, and ny 1 gives row 0 at the top.
                    double sx = (0.5D + nx * 0.5D) * targetWidth;
                    double sy = (0.5D - ny * 0.5D) * targetHeight;
                    minX = Math.min(minX, sx);
                    minY = Math.min(minY, sy);
                    maxX = Math.max(maxX, sx);
                    maxY = Math.max(maxY, sy);
                    visible++;
                }
            }
        }
        if (visible <= 0) return null;
        // Padding scales with target height, clamped to 3..14 pixels: 1080 gives 12, 2160 gives 14
        // and 240 gives 3.
        int padding = Math.max(3, Math.min(14, targetHeight / 90));
        int x0 = clamp((int) Math.floor(minX) - padding, 0, targetWidth);
        int y0 = clamp((int) Math.floor(minY) - padding, 0, targetHeight);
        int x1 = clamp((int) Math.ceil(maxX) + padding, 0, targetWidth);
        int y1 = clamp((int) Math.ceil(maxY) + padding, 0, targetHeight);
        int width = x1 - x0;
        int height = y1 - y0;
        // A box lying entirely past one edge clamps to zero width or height and is dropped.
        return width > 0 && height > 0 ? new BloomRect(x0, y0, width, height) : null;
    }

    /**
     * An Integer option value is clamped to 30..120, so 150 gives 120. Any other value, or any
     * throw, falls back to 70.
     */
    private static double currentFov(class_310 client) {
        try {
            Object value = client.field_1690.method_41808().method_41753();
            return value instanceof Integer i ? Math.max(30.0D, Math.min(120.0D, i.doubleValue())) : 70.0D;
        } catch (Throwable ignored) {
            return 70.0D;
        }
    }

    /**
     * Chooses between a full volume scan and a cheap revalidation. Checks run in priority order: a
     * forced scan wins over everything, and a world or setting change bypasses the movement
     * cooldown.
     */
    private static boolean shouldScanAnchors(class_310 client, AnchorGlowConfig config) {
        boolean limitEnabled = config.limitGlowingAnchors;
        // The clamps match scanAnchors (cap 0..30 or -1 when off, range 4..64), so the lastScan
        // comparisons line up with what was stored.
        int maxGlowing = limitEnabled ? Math.max(0, Math.min(30, config.maxGlowingAnchors)) : -1;
        int range = Math.max(4, Math.min(64, config.detectionRange));
        class_2338 center = client.field_1724.method_24515();

        if (forceScanTicks > 0) {
            forceScanTicks--;
            return true;
        }
        // With a zero cap, a scan is needed only to clear a non-empty cache or record new
        // settings. After that this returns false, and validateCachedAnchors sees an empty list.
        if (limitEnabled && maxGlowing <= 0) {
            return !ANCHOR_POSITIONS.isEmpty() || lastScanMax != maxGlowing || lastScanLimitEnabled != limitEnabled;
        }
        if (lastWorld != client.field_1687 || lastScanCenterX == Integer.MIN_VALUE) return true;
        if (lastScanRange != range || lastScanMax != maxGlowing || lastScanLimitEnabled != limitEnabled) return true;
        int dx = Math.abs(center.method_10263() - lastScanCenterX);
        int dy = Math.abs(center.method_10264() - lastScanCenterY);
        int dz = Math.abs(center.method_10260() - lastScanCenterZ);
        // Movement triggers a rescan only once the cooldown since the last scan has passed
        if ((dx >= 2 || dy >= 2 || dz >= 2) && ticksSinceScan >= MOVEMENT_RESCAN_COOLDOWN_TICKS) return true;
        // Within the cooldown, small drift or elapsed time alone never triggers a rescan.
        if (ticksSinceScan < MOVEMENT_RESCAN_COOLDOWN_TICKS) return false;
        // For example, scanIntervalTicks 600 waits 600 ticks, while 100 or 5 still waits 240.
        int passiveInterval = Math.max(PASSIVE_RESCAN_FLOOR_TICKS, Math.max(20, config.scanIntervalTicks));
        return ticksSinceScan >= passiveInterval;
    }

    /**
     * Checks every block in a box around method_24515 and keeps those whose method_8320 state
     * matches class_2246.field_23152. Bookkeeping is recorded first, so later ticks compare
     * against this scan even when the cap is zero and the method returns early.
     */
    private static void scanAnchors(class_310 client, AnchorGlowConfig config) {
        boolean limitEnabled = config.limitGlowingAnchors;
        int maxGlowing = limitEnabled ? Math.max(0, Math.min(30, config.maxGlowingAnchors)) : -1;
        int range = Math.max(4, Math.min(64, config.detectionRange));
        class_2338 center = client.field_1724.method_24515();
        lastWorld = client.field_1687;
        lastScanCenterX = center.method_10263();
        lastScanCenterY = center.method_10264();
        lastScanCenterZ = center.method_10260();
        lastScanRange = range;
        lastScanMax = maxGlowing;
        lastScanLimitEnabled = limitEnabled;
        ticksSinceScan = 0;

        if (limitEnabled && maxGlowing <= 0) {
            ANCHOR_POSITIONS.clear();
            anchorsNearby = 0;
            return;
        }

        // The vertical half-height follows range but is clamped to 6..24: range 4 scans plus or
        // minus 6, and range 64 scans plus or minus 24.
        int vertical = Math.max(6, Math.min(24, range));
        class_2338.class_2339 mutable = new class_2338.class_2339();
        // Only one collection is allocated: an unbounded list when the limit is off, or fixed
        // arrays of size maxGlowing holding the closest matches so far.
        ArrayList<class_2338> foundPositions = limitEnabled ? null : new ArrayList<>();
        class_2338[] bestPositions = limitEnabled ? new class_2338[maxGlowing] : null;
        double[] bestDistances = limitEnabled ? new double[maxGlowing] : null;
        int count = 0;
        int farthestIndex = 0;
        double farthestDistance = -1.0D;
        double playerX = client.field_1724.method_23317();
        double playerY = client.field_1724.method_23318();
        double playerZ = client.field_1724.method_23321();

        int minX = center.method_10263() - range;
        int maxX = center.method_10263() + range;
        // Y bounds are also clipped to the span from method_31607 to method_31607 + method_31605 -
        // 1.
        int minY = Math.max(client.field_1687.method_31607(), center.method_10264() - vertical);
        int maxY = Math.min(client.field_1687.method_31607() + client.field_1687.method_31605() - 1, center.method_10264() + vertical);
        int minZ = center.method_10260() - range;
        int maxZ = center.method_10260() + range;

        for (int y = minY; y <= maxY; y++) {
            // Distances run from the player's exact position to block centers, so ranking uses
            // squared Euclidean distance, not the box shape.
            double dy = (y + 0.5D) - playerY;
            for (int z = minZ; z <= maxZ; z++) {
                double dz = (z + 0.5D) - playerZ;
                for (int x = minX; x <= maxX; x++) {
                    mutable.method_10103(x, y, z);
                    if (!client.field_1687.method_8320(mutable).method_27852(class_2246.field_23152)) continue;
                    double dx = (x + 0.5D) - playerX;
                    double distanceSquared = dx * dx + dy * dy + dz * dz;
                    if (!limitEnabled) {
                        foundPositions.add(mutable.method_10062());
                    } else if (count < maxGlowing) {
                        bestPositions[count] = mutable.method_10062();
                        bestDistances[count] = distanceSquared;
                        if (distanceSquared > farthestDistance) {
                            farthestDistance = distanceSquared;
                            farthestIndex = count;
                        }
                        count++;
                    } else if (distanceSquared < farthestDistance) {
                        bestPositions[farthestIndex] = mutable.method_10062();
                        bestDistances[farthestIndex] = distanceSquared;
                        farthestIndex = 0;
                        farthestDistance = bestDistances[0];
                        for (int i = 1; i < count; i++) {
                            if (bestDistances[i] > farthestDistance) {
                                farthestDistance = bestDistances[i];
                                farthestIndex = i;
                            }
                        }
                    }
                }
            }
        }

        ANCHOR_POSITIONS.clear();
        if (!limitEnabled) {
            ANCHOR_POSITIONS.addAll(foundPositions);
            sortCachedAnchors(client);
            anchorsNearby = ANCHOR_POSITIONS.size();
            return;
        }
        // Insertion sort on the parallel arrays orders at most 30 kept matches nearest-first; the
        // strict comparison keeps equal distances in scan order.
        for (int i = 1; i < count; i++) {
            class_2338 pos = bestPositions[i];
            double distance = bestDistances[i];
            int j = i - 1;
            while (j >= 0 && bestDistances[j] > distance) {
                bestPositions[j + 1] = bestPositions[j];
                bestDistances[j + 1] = bestDistances[j];
                j--;
            }
            bestPositions[j + 1] = pos;
            bestDistances[j + 1] = distance;
        }
        for (int i = 0; i < count; i++) ANCHOR_POSITIONS.add(bestPositions[i]);
        anchorsNearby = ANCHOR_POSITIONS.size();
    }

    /**
     * Between scans, drops cached positions whose state no longer matches class_2246.field_23152.
     * It walks backwards so removals don't shift indices still to visit. Newly placed anchors
     * appear only after the next scan.
     */
    private static void validateCachedAnchors(class_310 client) {
        if (ANCHOR_POSITIONS.isEmpty()) {
            anchorsNearby = 0;
            return;
        }
        for (int i = ANCHOR_POSITIONS.size() - 1; i >= 0; i--) {
            class_2338 pos = ANCHOR_POSITIONS.get(i);
            if (!client.field_1687.method_8320(pos).method_27852(class_2246.field_23152)) {
                ANCHOR_POSITIONS.remove(i);
            }
        }
        // The list is re-sorted only with the limit on, since the player may have moved since the
        // scan; an unlimited list keeps its order from the last scan.
        if (AnchorGlowConfigManager.get().limitGlowingAnchors) sortCachedAnchors(client);
        anchorsNearby = ANCHOR_POSITIONS.size();
    }

    /**
     * Insertion sort by squared distance to the player, recomputing each compared entry's distance
     * rather than caching it.
     */
    private static void sortCachedAnchors(class_310 client) {
        if (ANCHOR_POSITIONS.size() <= 1) return;
        double playerX = client.field_1724.method_23317();
        double playerY = client.field_1724.method_23318();
        double playerZ = client.field_1724.method_23321();
        for (int i = 1; i < ANCHOR_POSITIONS.size(); i++) {
            class_2338 pos = ANCHOR_POSITIONS.get(i);
            double distance = distanceSquared(pos, playerX, playerY, playerZ);
            int j = i - 1;
            while (j >= 0 && distanceSquared(ANCHOR_POSITIONS.get(j), playerX, playerY, playerZ) > distance) {
                ANCHOR_POSITIONS.set(j + 1, ANCHOR_POSITIONS.get(j));
                j--;
            }
            ANCHOR_POSITIONS.set(j + 1, pos);
        }
    }

    private static double distanceSquared(class_2338 pos, double playerX, double playerY, double playerZ) {
        double dx = (pos.method_10263() + 0.5D) - playerX;
        double dy = (pos.method_10264() + 0.5D) - playerY;
        double dz = (pos.method_10260() + 0.5D) - playerZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Returns to the never-scanned state: the MIN_VALUE centers make the next enabled tick scan at
     * once, and pending forced scans are dropped.
     */
    private static void resetAnchorCache() {
        anchorsNearby = 0;
        ANCHOR_POSITIONS.clear();
        forceScanTicks = 0;
        ticksSinceScan = 0;
        lastWorld = null;
        lastScanCenterX = Integer.MIN_VALUE;
        lastScanCenterY = Integer.MIN_VALUE;
        lastScanCenterZ = Integer.MIN_VALUE;
        lastScanRange = Integer.MIN_VALUE;
        lastScanMax = Integer.MIN_VALUE;
        lastScanLimitEnabled = false;
    }

    /**
     * Runs at most once per second of wall-clock time. It rebuilds activePackKey from the enabled
     * packs. Unless the editor overlay condition holds, it then applies the preset of the first
     * binding in config.packBindings whose packId matches an enabled pack, ignoring case.
     */
    private static void updateActivePreset(class_310 client, AnchorGlowConfig config) {
        long now = System.currentTimeMillis();
        if (now - lastPresetUpdate < 1000L) return;
        lastPresetUpdate = now;

        Set<String> packs = enabledPackIds(client);
        // HashSet iteration order is unspecified, so the order inside the joined key can vary.
        activePackKey = packs.isEmpty() ? "" : String.join(", ", packs);
        // While the editor overlay condition holds, bindings are not applied; only a missing
        // active preset falls back to the default.
        if (client.field_1755 instanceof class_408 && config.editorMode && config.editorOverlayEnabled) {
            if (config.findPreset(config.activePresetName) == null && config.findPreset(config.defaultPresetName) != null) config.activePresetName = config.defaultPresetName;
            return;
        }

        String chosen = null;
        String chosenPack = "";
        // The first matching binding ends the search even if findPreset can't resolve its preset,
        // in which case the fallback below runs instead of trying later bindings.
        for (AnchorGlowPackBinding binding : config.packBindings) {
            if (binding == null || binding.packId == null || binding.presetName == null) continue;
            for (String pack : packs) {
                if (pack.equalsIgnoreCase(binding.packId)) {
                    chosen = binding.presetName;
                    chosenPack = pack;
                    break;
                }
            }
            if (chosen != null) break;
        }
        if (chosen != null && config.findPreset(chosen) != null) {
            config.activePresetName = chosen;
            // On a match, activePackKey narrows from the joined list to the single matched pack.
            activePackKey = chosenPack;
            return;
        }
        if (config.findPreset(config.activePresetName) == null && config.findPreset(config.defaultPresetName) != null) {
            config.activePresetName = config.defaultPresetName;
        }
    }

    /**
     * A null client yields an empty set. Any throw is swallowed, leaving whatever ids were
     * collected before it.
     */
    public static Set<String> enabledPackIds(class_310 client) {
        HashSet<String> ids = new HashSet<>();
        if (client == null) return ids;
        try {
            for (String id : client.method_1520().method_29210()) {
                String cleaned = normalizeUserPackId(id);
                if (!cleaned.isBlank()) ids.add(cleaned);
            }
        } catch (Throwable ignored) {
        }
        return ids;
    }

    /**
     * Keeps ids that start with file/, server/, world/ or resources/, or equal server, returned
     * trimmed and lowercased: " File/Glow " becomes "file/glow", while "vanilla" becomes empty and
     * is dropped by the caller.
     */
    private static String normalizeUserPackId(String id) {
        if (id == null) return "";
        String clean = id.trim();
        if (clean.isBlank()) return "";
        String lower = clean.toLowerCase(Locale.ROOT);
        if (lower.startsWith("file/") || lower.equals("server") || lower.startsWith("server/") || lower.startsWith("world/") || lower.startsWith("resources/") ) return lower;
        return "";
    }

    public static AnchorGlowPreset activePreset() {
        return AnchorGlowConfigManager.get().activePreset();
    }

    /**
     * Multiplies every channel by 255 over the brightest one, which keeps their ratios at full
     * brightness. Black has no peak and stays 0.
     */
    private static int normalizePickedColor(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int peak = Math.max(r, Math.max(g, b));
        if (peak <= 0) return color & 0x00FFFFFF;
        double scale = 255.0D / peak;
        r = clamp((int) Math.round(r * scale), 0, 255);
        g = clamp((int) Math.round(g * scale), 0, 255);
        b = clamp((int) Math.round(b * scale), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A pixel rectangle in the target passed to anchorBloomRects, with its origin at the top left;
     * projectAnchorRect creates it only with positive width and height inside the target.
     */
    public record BloomRect(int x, int y, int width, int height) {
    }
}
