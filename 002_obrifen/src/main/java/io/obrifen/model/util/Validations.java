package io.obrifen.model.util;

/** Argument checks. */
public class Validations {

    private Validations() {
    }

    /** Throws IllegalArgumentException unless {@code obj} is a {@code clazz}; null is not. */
    public static void argInstance(Object obj, Class<?> clazz) {
        if (!clazz.isInstance(obj)) {
            throw new IllegalArgumentException("Expected a " + clazz.getName() + " but got "
                    + (obj == null ? "null" : obj.getClass().getName()));
        }
    }
}
