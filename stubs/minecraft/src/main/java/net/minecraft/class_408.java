// Stand-in for Minecraft 1.21.1's ChatScreen (class_408): the chat input field takes the screen's
// keys and characters.
package net.minecraft;

public class class_408 extends class_437 {
    private final String originalChatText;
    public class_342 field_2382;

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        field_2382.method_25365(true);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        field_2382.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        // Enter is left unhandled here, whereas the game's chat screen sends the typed text on it.
        return field_2382.method_25404(key, scancode, modifiers) || super.method_25404(key, scancode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return field_2382.method_25400(chr, modifiers);
    }
}
