/*
 * Lists revision kinds: cell edits, formatting, row, column and sheet changes, and moves.
 */
package io.obrifen.model;

/** Revision type codes. */
public enum RevisionType {
    CELL_CHANGE,
    FORMAT_CHANGE,
    INSERT_ROW,
    INSERT_COLUMN,
    DELETE_ROW,
    DELETE_COLUMN,
    INSERT_SHEET,
    RENAME_SHEET,
    CELL_MOVE
}
