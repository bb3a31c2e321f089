package io.obrifen.model;

import java.util.Set;

/** A cell range where one or more error-check categories should be suppressed. */
public interface SIgnoredError {
    CellRegion getRegion();
    /**
     * These categories are suppressed only inside getRegion().
     */
    Set<ErrorCheckType> getIgnoredTypes();
}
