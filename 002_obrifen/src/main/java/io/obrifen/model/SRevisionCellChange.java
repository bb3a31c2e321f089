package io.obrifen.model;

/** A recorded cell change (value or formula modification). Values are read-only snapshots. */
public interface SRevisionCellChange extends SRevision {
    /**
     * @return a cell reference in a {@code "B3"} style string.
     */
    String getCellRef();

    /**
     * @return The old value before this change.
     */
    Object getOldValue();

    /**
     * @return The new value after this change.
     */
    Object getNewValue();

    /**
     * @return The old cell type before this change.
     */
    SCell.CellType getOldType();

    /**
     * @return The new cell type after this change.
     */
    SCell.CellType getNewType();
}
