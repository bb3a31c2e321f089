package io.obrifen.model;

/** Thrown when an operation on the model is not allowed. */
public class InvalidModelOpException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidModelOpException(String message) {
        super(message);
    }
}
