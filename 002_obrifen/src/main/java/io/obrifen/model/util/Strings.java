package io.obrifen.model.util;

/** String helpers. */
public class Strings {

    private Strings() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
