/*
 * Mutable position, size and visibility flags for one window, with public fields so it serializes
 * directly.
 */
package me.elroto.anchorglow.config;

public final class AnchorGlowWindowState {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean open;
    public boolean minimized;
    public boolean openByDefault;

    /**
     * Default: 260 by 260 at (40, 40), open, not minimized, and set to open by default.
     */
    public AnchorGlowWindowState() {
        this(40, 40, 260, 260, true, false, true);
    }

    public AnchorGlowWindowState(int x, int y, int width, int height, boolean open, boolean minimized, boolean openByDefault) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.open = open;
        this.minimized = minimized;
        this.openByDefault = openByDefault;
    }
}
