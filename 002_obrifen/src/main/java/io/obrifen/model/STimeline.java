package io.obrifen.model;

import java.util.Date;

/**
 * A timeline object (xlsx xl/timelines).
 *
 */
public interface STimeline {

    /**
     * Gets the timeline name
     */
    String getName();

    /**
     * Gets the caption (display header)
     */
    String getCaption();

    /**
     * Gets the pivot table this timeline is connected to.
     */
    SPivotTable getPivotTable();

    /**
     * Gets the cache field index this timeline filters
     */
    int getFieldIndex();

    /**
     * Where the timeline sits on the sheet.
     */
    ViewAnchor getAnchor();

    /**
     * Gets the current date granularity level
     */
    TimeLevel getLevel();

    /**
     * Sets the date granularity level
     */
    void setLevel(TimeLevel level);

    /**
     * Gets the current filter start date (null if not set)
     */
    Date getFilterStart();

    /**
     * Gets the current filter end date (null if not set)
     */
    Date getFilterEnd();

    /**
     * Sets the filter date range
     */
    void setFilter(Date start, Date end);

    /**
     * Clears any date filter
     */
    void clearFilter();

    /**
     * Timeline date granularity levels
     */
    enum TimeLevel {
        /**
         * Declared from coarsest to finest. The level only sets date granularity; the filter range
         * is set separately through setFilter.
         */
        YEARS,
        QUARTERS,
        MONTHS,
        DAYS
    }
}
