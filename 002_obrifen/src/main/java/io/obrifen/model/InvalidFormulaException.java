package io.obrifen.model;

/** Thrown when a formula cannot be parsed. */
public class InvalidFormulaException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidFormulaException(String message) {
        super(message);
    }
}
