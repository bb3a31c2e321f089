package io.obrifen.model;

/** A recorded row/column insert or delete. */
public interface SRevisionInsertDelete extends SRevision {
    /**
     * @return the region that was inserted or deleted.
     */
    CellRegion getRegion();

    /**
     * @return true if this was an insert, false if it was a delete
     */
    boolean isInsert();
}
