/*
 * Named list of color rules with checks for whether any rule will produce bloom or natural glow.
 * Constructing or copying always deep-copies every rule, so presets never share rule objects.
 */
package me.elroto.anchorglow.config;

import java.util.ArrayList;
import java.util.List;

public final class AnchorGlowPreset {
    public String name;
    public ArrayList<AnchorGlowColorRule> colors;

    public AnchorGlowPreset() {
        this("Default Anchor", defaultColors());
    }

    /**
     * The given list and each rule in it must be non-null, since every rule is copied through
     * rule.copy().
     */
    public AnchorGlowPreset(String name, List<AnchorGlowColorRule> colors) {
        this.name = name;
        this.colors = new ArrayList<>();
        for (AnchorGlowColorRule rule : colors) this.colors.add(rule.copy());
    }

    /**
     * Deep copy under a new name, built through the constructor so rules are copied too.
     */
    public AnchorGlowPreset copy(String nextName) {
        return new AnchorGlowPreset(nextName, colors);
    }

    public boolean hasEnabledColors() {
        return hasBloomColors() || hasNaturalGlowColors();
    }

    /**
     * Needs an enabled rule whose effective bloom strength and threshold are both above zero.
     */
    public boolean hasBloomColors() {
        for (AnchorGlowColorRule rule : colors) {
            if (rule.enabled && rule.effectiveBloomStrength() > 0 && rule.effectiveBloomThreshold() > 0) return true;
        }
        return false;
    }

    /**
     * Unlike bloom, this uses the raw strength and threshold and also needs the rule's
     * natural-glow flag.
     */
    public boolean hasNaturalGlowColors() {
        for (AnchorGlowColorRule rule : colors) {
            if (rule.enabled && rule.naturalGlowEnabled && rule.strength > 0 && rule.threshold > 0) return true;
        }
        return false;
    }

    /**
     * Builds a new list of new rules on each call, so callers may change it freely.
     */
    public static ArrayList<AnchorGlowColorRule> defaultColors() {
        ArrayList<AnchorGlowColorRule> list = new ArrayList<>();
        // Made from the picked anchor colors: #9517FF, #9116FF, #930AFF, #FFDE76, #FFFCF5
        list.add(new AnchorGlowColorRule("Picked #9517FF", 0x9517FF, 22, 100, true, true, true, true, 31, 100, 33, 128));
        list.add(new AnchorGlowColorRule("Picked #9116FF", 0x9116FF, 28, 100, true, true, true, true, 18, 238, 24, 215));
        list.add(new AnchorGlowColorRule("Picked #930AFF", 0x930AFF, 1, 145, true, true, true, true, 100, 79, 7, 63));
        list.add(new AnchorGlowColorRule("Picked #FFDE76", 0xFFDE76, 32, 26, true, true, true, true, 28, 56, 17, 300));
        list.add(new AnchorGlowColorRule("Picked #FFFCF5", 0xFFFCF5, 18, 100, true, true, true, true, 26, 100, 8, 100));
        return list;
    }
}
