/*
 * Plain data pairing a pack id with a preset name; the no-argument default uses an empty id and
 * "Default Anchor".
 */
package me.elroto.anchorglow.config;

public final class AnchorGlowPackBinding {
    public String packId;
    public String presetName;

    public AnchorGlowPackBinding() {
        this("", "Default Anchor");
    }

    public AnchorGlowPackBinding(String packId, String presetName) {
        this.packId = packId;
        this.presetName = presetName;
    }
}
