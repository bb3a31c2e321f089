package io.obrifen.range.impl.imexp;

/** Thrown when a book cannot be exported. */
public class ExportException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
