/*
 * Describes one aggregated value in a pivot table: its display name, summary function, how results
 * are shown, and number format.
 */
package io.obrifen.model;

/**
 * Data field in a pivot table (contains aggregation).
 */
public interface SPivotDataField {

    enum Subtotal {
        SUM, COUNT, AVERAGE, MAX, MIN, PRODUCT, COUNT_NUMS, STDEV, STDEVP, VAR, VARP
    }

    /**
     * Chooses how each aggregate is presented: as the raw value, relative to totals or other
     * items, or as a rank.
     */
    enum ShowDataAs {
        NORMAL, PERCENT_OF_TOTAL, PERCENT_OF_ROW, PERCENT_OF_COLUMN,
        DIFFERENCE_FROM, PERCENT_DIFFERENCE_FROM, RUNNING_TOTAL,
        RANK_ASCENDING, RANK_DESCENDING, INDEX
    }

    String getName();
    void setName(String name);

    /**
     * Only a getter, so the base field cannot be changed through this interface.
     */
    int getBaseFieldIndex();

    Subtotal getSubtotal();
    void setSubtotal(Subtotal subtotal);

    ShowDataAs getShowDataAs();
    void setShowDataAs(ShowDataAs showDataAs);

    String getNumberFormat();
    void setNumberFormat(String numberFormat);
}
