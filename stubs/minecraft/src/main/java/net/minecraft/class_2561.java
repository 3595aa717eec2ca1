// Stand-in for Minecraft 1.21.1's Text (class_2561): a literal string.
package net.minecraft;

public interface class_2561 {
    /** literal. */
    static class_2561 method_43470(String text) {
        return new Literal(text);
    }

    String getString();

    record Literal(String getString) implements class_2561 {
    }
}
