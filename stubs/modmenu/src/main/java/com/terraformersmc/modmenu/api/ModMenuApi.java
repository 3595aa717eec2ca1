// Stand-in for Mod Menu's ModMenuApi: the `modmenu` entrypoint type.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory Mod Menu uses to open the mod's config screen. */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
