package io.obrifen.model;

/** Functions of SUBTOTAL and of pivot field subtotals. */
public enum SubtotalFunction {
    AVERAGE(1), COUNT(2), COUNTA(3), MAX(4), MIN(5), PRODUCT(6), STDEV(7), STDEVP(8), SUM(9),
    VAR(10), VARP(11);

    private final int code;

    SubtotalFunction(int code) {
        this.code = code;
    }

    /** The function number of the SUBTOTAL formula function. */
    public int getCode() {
        return code;
    }
}
