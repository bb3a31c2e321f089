package io.obrifen.model;

import java.util.Collections;
import java.util.List;

/**
 * Represents a pivot table in a sheet.
 *
 */
public interface SPivotTable {

    /**
     * The layout mode of a pivot table (compact, outline, or tabular form).
     */
    enum LayoutMode {
        COMPACT,
        OUTLINE,
        TABULAR
    }

    /**
     * Gets the pivot table name
     */
    String getName();

    /**
     * Sets the pivot table name
     */
    void setName(String name);

    /**
     * Gets the location of the pivot table
     */
    CellRegion getLocation();

    /**
     * Gets the pivot cache for this pivot table
     */
    SPivotCache getCache();

    /**
     * Gets all row fields
     */
    List<SPivotField> getRowFields();

    /**
     * Gets all column fields
     */
    List<SPivotField> getColumnFields();

    /**
     * Gets all data fields
     */
    List<SPivotDataField> getDataFields();

    /**
     * Gets all page (filter) fields
     */
    List<SPivotField> getPageFields();

    /**
     * Gets all fields (for configuration)
     * @return list of pivot fields
     */
    List<SPivotField> getAllFields();

    /**
     * Gets a field by index
     * @param index field index
     * @return pivot field
     */
    SPivotField getField(int index);

    /**
     * Gets a field by name
     * @param name field name
     * @return pivot field, or null if not found
     */
    SPivotField getFieldByName(String name);

    /**
     * Gets the layout mode. Default derives from the compact/outline/tabular-layout flags: compact
     * when compactLayout, outline when outlineLayout, tabular when tabularLayout, else compact.
     * @return layout mode, never null
     */
    default LayoutMode getLayoutMode() {
        // Checked in this order, so when several flags are true compact wins over outline, and
        // outline over tabular. With no flag set the mode falls back to compact.
        if (isCompactLayout()) return LayoutMode.COMPACT;
        if (isOutlineLayout()) return LayoutMode.OUTLINE;
        if (isTabularLayout()) return LayoutMode.TABULAR;
        return LayoutMode.COMPACT;
    }

    /**
     * Sets the layout mode (updates the corresponding layout flags).
     * @param mode layout mode, must not be null
     * @throws IllegalArgumentException if mode is null
     */
    default void setLayoutMode(LayoutMode mode) {
        // Checked first. A null mode would otherwise match none of the comparisons below and clear
        // all three flags.
        if (mode == null) {
            throw new IllegalArgumentException("LayoutMode must not be null");
        }
        // Exactly one flag becomes true and the other two false. For example, TABULAR sets compact
        // false, outline false and tabular true. The getLayoutMode() default then returns the mode
        // given.
        setCompactLayout(mode == LayoutMode.COMPACT);
        setOutlineLayout(mode == LayoutMode.OUTLINE);
        setTabularLayout(mode == LayoutMode.TABULAR);
    }

    /**
     * Whether the data field orientation is on rows (vs columns). Default false (columns).
     * @return true if data fields are laid out on rows
     */
    default boolean isDataOnRows() { return false; }

    /**
     * Sets the data field orientation.
     * @param onRows true to lay data fields on rows, false on columns
     */
    default void setDataOnRows(boolean onRows) {
        // isDataOnRows() defaults to false while this throws, so an implementation without
        // orientation support always reports data on columns.
        throw new UnsupportedOperationException("data field orientation not supported by this pivot table implementation");
    }

    /**
     * Checks if compact layout mode is enabled
     */
    boolean isCompactLayout();

    /**
     * Sets compact layout mode
     */
    void setCompactLayout(boolean compact);

    /**
     * Checks if outline layout mode is enabled
     */
    boolean isOutlineLayout();

    /**
     * Sets outline layout mode
     */
    void setOutlineLayout(boolean outline);

    /**
     * Checks if tabular layout mode is enabled
     * @return true if tabular layout is enabled
     */
    boolean isTabularLayout();

    /**
     * Sets tabular layout mode
     * @param tabular true to enable tabular layout
     */
    void setTabularLayout(boolean tabular);

    /**
     * Whether the grand-total row is shown.
     * @return true if the grand-total row is shown
     */
    boolean isShowGrandTotalRow();

    /**
     * Sets whether the grand-total row is shown.
     * @param show true to show the grand-total row
     */
    void setShowGrandTotalRow(boolean show);

    /**
     * Whether the grand-total column is shown.
     * @return true if the grand-total column is shown
     */
    boolean isShowGrandTotalColumn();

    /**
     * Sets whether the grand-total column is shown.
     * @param show true to show the grand-total column
     */
    void setShowGrandTotalColumn(boolean show);

    /**
     * Refreshes the pivot table data from the cache
     */
    void refresh();

    /**
     * Applies a pivot table style.
     *
     * @param name the style name, e.g. "PivotStyleMedium4"
     * @param showRowHeaders whether to highlight row headers
     * @param showColumnHeaders whether to highlight column headers
     * @param showRowStripes whether to display row stripes
     * @param showColumnStripes whether to display column stripes
     * @param showLastColumn whether to show the last column with special formatting
     */
    default void setStyle(String name, boolean showRowHeaders, boolean showColumnHeaders,
                          boolean showRowStripes, boolean showColumnStripes, boolean showLastColumn) {
        // Style support is optional. Without an override, getStyleInfo() returns null, meaning no
        // style is set.
        throw new UnsupportedOperationException("pivot style not supported by this pivot table implementation");
    }

    /**
     * Returns the applied style name and display flags, or null when none is set.
     * @return style info, or null
     */
    default SPivotTableStyleInfo getStyleInfo() {
        // Null, not an empty style, marks that no style has been applied.
        return null;
    }

    /**
     * Sets the row/column layout items.
     */
    default void setLayoutItems(List<SPivotLayoutItem> rowItems,
                                List<SPivotLayoutItem> columnItems) {
        // Row and column items are set in one call. Without an override, both getters below keep
        // returning empty lists.
        throw new UnsupportedOperationException("pivot layout items not supported by this pivot table implementation");
    }

    /** The row layout items, or empty when unset. */
    default List<SPivotLayoutItem> getRowLayoutItems() {
        // Immutable empty list, never null.
        return Collections.emptyList();
    }

    /** The column layout items, or empty when unset. */
    default List<SPivotLayoutItem> getColumnLayoutItems() {
        return Collections.emptyList();
    }

    /**
     * Sets the layout offsets (first header row, first data row and first data column).
     */
    default void setLocationOffsets(int firstHeaderRow, int firstDataRow, int firstDataCol) {
        // Without an override, the three location getters below keep returning -1, their unset
        // value.
        throw new UnsupportedOperationException("pivot location offsets not supported by this pivot table implementation");
    }

    /** Location property: first header row, or -1 when unset. */
    default int getFirstHeaderRow() { return -1; }

    /** Location property: first data row, or -1 when unset. */
    default int getFirstDataRow() { return -1; }

    /** Location property: first data column, or -1 when unset. */
    default int getFirstDataCol() { return -1; }
}
