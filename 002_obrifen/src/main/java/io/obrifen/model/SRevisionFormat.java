package io.obrifen.model;

/** A recorded cell format change. */
public interface SRevisionFormat extends SRevision {
    /**
     * @return the region affected by this format change.
     */
    CellRegion getCellRegion();

    /**
     * @return The description of the formatting applied to this region.
     */
    String getDescription();
}
