/*
 * A closed set of error values, with exactly one instance for each code in the VALUES table.
 * valueOf finds an instance by a linear scan of that table. readResolve maps a deserialized copy
 * back to the shared instance, so == comparisons keep working after serialization.
 */
package io.obrifen.model;

import java.io.Serializable;

/** An error value of a cell, such as #DIV/0!. One shared instance per error code. */
public final class ErrorValue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The codes are neither contiguous nor in array positions, which is why valueOf searches
     * rather than indexes.
     */
    private static final ErrorValue[] VALUES = {
        new ErrorValue((byte) 0, "#NULL!"),
        new ErrorValue((byte) 7, "#DIV/0!"),
        new ErrorValue((byte) 15, "#VALUE!"),
        new ErrorValue((byte) 23, "#REF!"),
        new ErrorValue((byte) 29, "#NAME?"),
        new ErrorValue((byte) 36, "#NUM!"),
        new ErrorValue((byte) 42, "#N/A"),
        new ErrorValue((byte) 43, "#SPILL!"),
        new ErrorValue((byte) 44, "#CALC!"),
    };

    private final byte code;
    private final String errorString;

    private ErrorValue(byte code, String errorString) {
        this.code = code;
        this.errorString = errorString;
    }

    /** The error of the given code; an unknown code throws IllegalArgumentException. */
    public static ErrorValue valueOf(byte code) {
        // The scan covers nine entries in a fixed order; the first matching code wins, and each
        // code appears once.
        for (ErrorValue v : VALUES) {
            if (v.code == code) return v;
        }
        throw new IllegalArgumentException("Unknown error code: " + code);
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Java serialization calls this after reading an object; the lookup by code returns the shared
     * instance, and throws for a code not in the table.
     */
    private Object readResolve() {
        return valueOf(code);
    }

    @Override
    public String toString() {
        return errorString;
    }
}
