/*
 * Checks the nearby-anchor cache that client ticks fill: which positions it holds, their
 * nearest-first order, the optional count limit, and when a rescan happens. Each test sets no
 * limit and a 600-tick passive interval before joining a new world. An anchor placed after a scan
 * stays out of the cache until the next rescan, which is how the tests tell when one ran.
 */
package me.elroto.anchorglow.runtime;

import static me.elroto.anchorglow.GameHost.cachedAnchors;
import static me.elroto.anchorglow.GameHost.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.elroto.anchorglow.GameHost;
import me.elroto.anchorglow.GameTest;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: each client tick keeps the cache of anchors near the player. */
class AnchorScanTest extends GameTest {

    @BeforeEach
    void freshWorld() {
        config().limitGlowingAnchors = false;
        config().scanIntervalTicks = 600;
        host.joinNewWorld();
    }

    @Test
    void tickFindsTheAnchorsInRangeNearestFirst() {
        // Around the origin, anchors 10 blocks away are kept but those 11 away are not, and the
        // anchor 11 above y 64 is out of range too. Order follows distance: (3, 1) at about 3.2,
        // then (0, 5) at 5, then (10, 0) at 10.
        class_2338 middle = host.anchor(0, 64, 5);
        class_2338 nearest = host.anchor(3, 64, 1);
        class_2338 farthest = host.anchor(10, 64, 0);
        host.anchor(11, 64, 0);
        host.anchor(0, 75, 0);
        host.ticks(1);
        assertEquals(List.of(nearest, middle, farthest), cachedAnchors());
        assertEquals(3, AnchorGlowRuntime.anchorsNearby());
    }

    @Test
    void limitKeepsOnlyTheNearestAnchorsAndZeroKeepsNone() {
        host.anchor(0, 64, 6);
        class_2338 second = host.anchor(3, 64, 0);
        // The distances are about 1.4 for (-1, 1), 3 for (3, 0), then 6 and 9, so a limit of 2
        // keeps the first two in that order.
        class_2338 first = host.anchor(-1, 64, 1);
        host.anchor(0, 64, 9);
        config().limitGlowingAnchors = true;
        config().maxGlowingAnchors = 2;
        host.ticks(1);
        assertEquals(List.of(first, second), cachedAnchors());

        // Setting the limit to 0 empties the cache on the very next tick, long before the 600-tick
        // interval runs out.
        config().maxGlowingAnchors = 0;
        host.ticks(1);
        assertTrue(cachedAnchors().isEmpty(), "a changed limit rescans at once");
    }

    @Test
    void movementRescansOnlyOnceTheCooldownHasPassed() {
        // The first tick scans an empty world. After the move the cache stays stale for 19 more
        // ticks, and the rescan comes 20 ticks after that first scan.
        host.ticks(1);
        class_2338 placed = host.anchor(0, 64, 8);
        host.moveTo(0.5, 64.0, 3.5);
        host.ticks(19);
        assertTrue(cachedAnchors().isEmpty());
        host.ticks(1);
        assertEquals(List.of(placed), cachedAnchors());
    }

    @Test
    void withoutMovementThePassiveIntervalRescansAndNeverBefore240Ticks() {
        // A configured interval of 100 is not honored below 240: the rescan comes on the 240th
        // tick after the first one.
        config().scanIntervalTicks = 100;
        host.ticks(1);
        class_2338 placed = host.anchor(0, 64, 8);
        host.ticks(239);
        assertTrue(cachedAnchors().isEmpty());
        host.ticks(1);
        assertEquals(List.of(placed), cachedAnchors());
    }

    @Test
    void anchorsThatAreGoneDropWithoutARescan() {
        class_2338 kept = host.anchor(0, 64, 4);
        class_2338 broken = host.anchor(0, 64, 2);
        host.ticks(1);
        // The broken anchor is gone after one tick, but the new one at z 6 is not added, which
        // shows the drop happened without a rescan.
        host.clear(broken);
        host.anchor(0, 64, 6);
        host.ticks(1);
        assertEquals(List.of(kept), cachedAnchors());
    }
}
