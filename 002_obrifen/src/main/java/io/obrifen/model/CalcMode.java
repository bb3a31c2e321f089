package io.obrifen.model;

/**
 * Calculation mode for a book.
 */
public enum CalcMode {
    /** All formulas recalculate automatically. */
    AUTOMATIC,
    /** Formulas in data tables are excluded from automatic recalculation. */
    AUTOMATIC_EXCEPT_TABLE,
    /** Formulas only recalculate when explicitly triggered. */
    MANUAL
}
