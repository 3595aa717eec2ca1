/*
 * Mutable settings for one glow colour: a packed colour int, the glow threshold and strength, and
 * bloom values that either follow the glow values or are set separately. Every shorter constructor
 * delegates down to the twelve-argument one and fills in the defaults it omits. The effective*
 * accessors return bloom values after applying the bloomEnabled and separateBloomSettings flags.
 */
package me.elroto.anchorglow.config;

public final class AnchorGlowColorRule {
    public String name;
    public int color;
    public int threshold;
    public int strength;
    public boolean enabled;
    public boolean naturalGlowEnabled;
    public boolean bloomEnabled;
    public boolean separateBloomSettings;
    public int bloomThreshold;
    public int bloomStrength;
    public int bloomSpread;
    public int bloomThickness;

    public AnchorGlowColorRule() {
        // Default rule: the bloom threshold and strength equal the glow values 22 and 100, with
        // spread 32 and thickness 100, and every flag on.
        this("Glow Color", 0xA83EFF, 22, 100, true, true, true, true, 22, 100, 32, 100);
    }

    public AnchorGlowColorRule(String name, int color, int threshold, int strength, boolean enabled) {
        // Bloom threshold and strength start as copies of the glow ones, so turning separate
        // settings off or on gives no visible jump at first.
        this(name, color, threshold, strength, enabled, true, true, true, threshold, strength, 32, 100);
    }

    public AnchorGlowColorRule(
            String name,
            int color,
            int threshold,
            int strength,
            boolean enabled,
            boolean naturalGlowEnabled,
            boolean separateBloomSettings,
            int bloomThreshold,
            int bloomStrength
    ) {
        this(name, color, threshold, strength, enabled, naturalGlowEnabled, true, separateBloomSettings, bloomThreshold, bloomStrength, 32, 100);
    }

    public AnchorGlowColorRule(
            String name,
            int color,
            int threshold,
            int strength,
            boolean enabled,
            boolean naturalGlowEnabled,
            boolean bloomEnabled,
            boolean separateBloomSettings,
            int bloomThreshold,
            int bloomStrength,
            int bloomSpread
    ) {
        this(name, color, threshold, strength, enabled, naturalGlowEnabled, bloomEnabled, separateBloomSettings, bloomThreshold, bloomStrength, bloomSpread, 100);
    }

    public AnchorGlowColorRule(
            String name,
            int color,
            int threshold,
            int strength,
            boolean enabled,
            boolean naturalGlowEnabled,
            boolean bloomEnabled,
            boolean separateBloomSettings,
            int bloomThreshold,
            int bloomStrength,
            int bloomSpread,
            int bloomThickness
    ) {
        this.name = name;
        this.color = color;
        this.threshold = threshold;
        this.strength = strength;
        this.enabled = enabled;
        this.naturalGlowEnabled = naturalGlowEnabled;
        this.bloomEnabled = bloomEnabled;
        this.separateBloomSettings = separateBloomSettings;
        this.bloomThreshold = bloomThreshold;
        this.bloomStrength = bloomStrength;
        this.bloomSpread = bloomSpread;
        this.bloomThickness = bloomThickness;
    }

    /**
     * Without separate settings, bloom uses the glow threshold: threshold 22, bloomThreshold 40
     * and separate false give 22. Unlike the other accessors, a disabled bloom does not zero this
     * value.
     */
    public int effectiveBloomThreshold() {
        return separateBloomSettings ? bloomThreshold : threshold;
    }

    /**
     * A disabled bloom yields 0 whatever the separate flag says. Otherwise the result is
     * bloomStrength when separate is on and strength when it is off.
     */
    public int effectiveBloomStrength() {
        if (!bloomEnabled) {
            return 0;
        }
        return separateBloomSettings ? bloomStrength : strength;
    }

    /**
     * Spread and thickness ignore separateBloomSettings and depend only on bloomEnabled.
     */
    public int effectiveBloomSpread() {
        return bloomEnabled ? bloomSpread : 0;
    }

    public int effectiveBloomThickness() {
        return bloomEnabled ? bloomThickness : 0;
    }

    /**
     * A field-by-field copy through the full constructor, so an edit to the copy does not change
     * this rule.
     */
    public AnchorGlowColorRule copy() {
        return new AnchorGlowColorRule(name, color, threshold, strength, enabled, naturalGlowEnabled, bloomEnabled, separateBloomSettings, bloomThreshold, bloomStrength, bloomSpread, bloomThickness);
    }
}
