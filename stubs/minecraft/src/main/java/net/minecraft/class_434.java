// Stand-in for Minecraft 1.21.1's DownloadingTerrainScreen (class_434): only its WorldEntryReason,
// the type of joinWorld's second parameter.
package net.minecraft;

public final class class_434 {
    private class_434() {
    }

    public enum class_9678 {
        OTHER
    }
}
