/*
 * Describes grouping of a cache field: numeric grouping by start, end and interval, or date
 * grouping by any combination of calendar units.
 */
package io.obrifen.model;

/**
 * Grouping configuration for a date/numeric field.
 */
public interface SPivotFieldGrouping {

    boolean isDateGrouping();
    boolean isNumericGrouping();

    double getStartNum();
    double getEndNum();
    double getGroupInterval();

    boolean isGroupByYears();
    boolean isGroupByQuarters();
    boolean isGroupByMonths();
    boolean isGroupByDays();
    boolean isGroupByHours();
    boolean isGroupByMinutes();
    boolean isGroupBySeconds();
}
