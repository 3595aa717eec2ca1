// Stand-in for Minecraft 1.21.1's ResourcePackManager (class_3283): the ids of the enabled packs.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_3283 {
    private final List<String> enabled = new ArrayList<>(List.of("vanilla", "fabric"));

    /** getEnabledNames. */
    public Collection<String> method_29210() {
        return List.copyOf(enabled);
    }

    void setEnabled(List<String> ids) {
        enabled.clear();
        enabled.addAll(ids);
    }
}
