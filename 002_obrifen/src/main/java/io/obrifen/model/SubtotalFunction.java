package io.obrifen.model;

/** Functions of SUBTOTAL and of pivot field subtotals. */
public enum SubtotalFunction {
    AVERAGE, COUNT, COUNTA, MAX, MIN, PRODUCT, STDEV, STDEVP, SUM, VAR, VARP
}
