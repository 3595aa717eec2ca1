/*
 * Exposes the config screen to Mod Menu: the factory is the AnchorGlowScreen constructor, so each
 * request builds a new screen for the given parent.
 */
package me.elroto.anchorglow;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.elroto.anchorglow.gui.AnchorGlowScreen;

public final class AnchorGlowModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return AnchorGlowScreen::new;
    }
}
