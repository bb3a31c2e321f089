/*
 * Lists error-check categories; SIgnoredError holds a set of them to suppress over a region.
 */
package io.obrifen.model;

/**
 * Excel error-check categories.
 */
public enum ErrorCheckType {
    EVAL_ERROR,
    EMPTY_CELL_REFERENCE,
    NUMBER_STORED_AS_TEXT,
    INCONSISTENT_FORMULA,
    FORMULA_RANGE,
    TWO_DIGIT_TEXT_YEAR,
    UNLOCKED_FORMULA,
    CALCULATED_COLUMN,
    LIST_DATA_VALIDATION
}
