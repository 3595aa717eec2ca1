/*
 * Forwards raw mouse button, scroll and cursor events to AnchorGlowEditorOverlay at the HEAD of
 * the target methods, and cancels the original handling whenever the overlay reports the event
 * consumed. Cursor positions are rescaled before they are forwarded.
 */
package me.elroto.anchorglow.mixin;

import me.elroto.anchorglow.gui.AnchorGlowEditorOverlay;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseMixin {
    @Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
    private void anchorglow$mouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        if (AnchorGlowEditorOverlay.rawMouseButton(button, action)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1598(JDD)V", at = @At("HEAD"), cancellable = true)
    private void anchorglow$mouseScroll(long window, double horizontalAmount, double verticalAmount, CallbackInfo ci) {
        if (AnchorGlowEditorOverlay.rawMouseScroll(horizontalAmount, verticalAmount)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1600(JDD)V", at = @At("HEAD"), cancellable = true)
    private void anchorglow$cursorPos(long window, double x, double y, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_1041 clientWindow = client.method_22683();
        // The raw position is multiplied by method_4486 and divided by method_4480, and y likewise
        // by method_4502 over method_4507. Because x is a double, nothing is truncated: with 480
        // and 1920, x = 960 becomes 240.0.
        double scaledX = x * clientWindow.method_4486() / clientWindow.method_4480();
        double scaledY = y * clientWindow.method_4502() / clientWindow.method_4507();
        // The third argument is always 0 here.
        if (AnchorGlowEditorOverlay.rawMouseMoved(scaledX, scaledY, 0)) {
            ci.cancel();
        }
    }
}
