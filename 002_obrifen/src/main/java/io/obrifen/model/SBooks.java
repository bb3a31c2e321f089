/*
 * Creates SBook instances through a constructor that is looked up by reflection once, when SBooks
 * is first initialized. If that class or its public String constructor cannot be found,
 * initialization fails, and every later use of SBooks throws.
 */
package io.obrifen.model;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Instantiates the Rust-backed {@link SBook} implementation by reflection so callers don't depend on the concrete type. */
public class SBooks {

    /**
     * Resolved once during class initialization and shared by every createBook call.
     */
    private static final Constructor<? extends SBook> RUST_BOOK_CTOR = resolveRustBookCtor();

    private static Constructor<? extends SBook> resolveRustBookCtor() {
        try {
            Class<?> clz = Class.forName("io.obrifen.model.impl.BookImplRustAdv");
            // getConstructor finds only a public constructor whose single parameter is a String.
            return (Constructor<? extends SBook>) clz.getConstructor(String.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Rust-backed book (io.obrifen.model.impl.BookImplRustAdv) is not "
                    + "available on the classpath. obrifen-native must be a dependency.", e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("BookImplRustAdv(String) constructor not found", e);
        }
    }

    /** @param bookName the name of the book to create */
    public static SBook createBook(String bookName) {
        try {
            return RUST_BOOK_CTOR.newInstance(bookName);
        } catch (InvocationTargetException e) {
            // Unwraps the constructor's own exception: runtime exceptions and errors are rethrown
            // unchanged, and checked ones are wrapped in IllegalStateException; a null cause wraps
            // the InvocationTargetException itself.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause != null ? cause : e);
        } catch (ReflectiveOperationException e) {
            // Remaining reflective failures, such as an abstract class or an inaccessible
            // constructor, are wrapped here.
            throw new IllegalStateException("Failed to instantiate Rust-backed book", e);
        }
    }
}
