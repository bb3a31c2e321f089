package io.obrifen.model;

/**
 * A slicer object (xlsx xl/slicers).
 *
 */
public interface SSlicer {

    /**
     * Gets the slicer name
     */
    String getName();

    /**
     * Gets the caption (display header)
     */
    String getCaption();

    /**
     * Gets the pivot table this slicer is connected to.
     */
    SPivotTable getPivotTable();

    /**
     * Gets the field index this slicer filters
     */
    int getFieldIndex();

    /**
     * Gets the number of columns in this slicer
     */
    int getColumnCount();

    /**
     * Sets the number of columns in this slicer
     */
    void setColumnCount(int columnCount);

    /**
     * Gets the position anchor
     */
    ViewAnchor getAnchor();

    /**
     * Checks if a specific slicer item is selected
     */
    boolean isItemSelected(int itemIndex);

    /**
     * Sets the selection state of a specific slicer item
     */
    void setItemSelected(int itemIndex, boolean selected);

    /**
     * Selects all items in the slicer
     */
    void selectAll();

    /**
     * Clears all selections (no items selected)
     */
    void clearSelection();
}
