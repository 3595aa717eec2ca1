/*
 * Routes raw key and character input to AnchorGlowEditorOverlay before the game handles it, and
 * cancels the target method whenever the overlay reports the event consumed.
 */
package me.elroto.anchorglow.mixin;

import me.elroto.anchorglow.gui.AnchorGlowEditorOverlay;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardMixin {
    /**
     * Runs at HEAD, so the overlay sees the key before any of method_1466 runs; a true result
     * skips the rest of it.
     */
    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void anchorglow$key(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        if (AnchorGlowEditorOverlay.rawKeyPressed(key, scancode, modifiers, action)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1457(JII)V", at = @At("HEAD"), cancellable = true)
    private void anchorglow$char(long window, int codePoint, int modifiers, CallbackInfo ci) {
        // Character.toChars splits a supplementary code point into a surrogate pair and offers
        // each half separately; once one half is consumed the call is cancelled and any remaining
        // half is never delivered.
        for (char chr : Character.toChars(codePoint)) {
            if (AnchorGlowEditorOverlay.rawCharTyped(chr, modifiers)) {
                ci.cancel();
                return;
            }
        }
    }
}
