/*
 * Draws the AnchorGlow editor overlay on every class_437 screen after that screen has finished its
 * own rendering.
 */
package me.elroto.anchorglow.mixin;

import me.elroto.anchorglow.gui.AnchorGlowEditorOverlay;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenMixin {
    /**
     * TAIL places the overlay after the screen's drawing so it lands on top; the double cast is
     * the Mixin idiom for handing over the target instance.
     */
    @Inject(method = "method_47413(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void anchorglow$renderEditor(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        AnchorGlowEditorOverlay.renderScreen((class_437) (Object) this, context, mouseX, mouseY, delta);
    }
}
