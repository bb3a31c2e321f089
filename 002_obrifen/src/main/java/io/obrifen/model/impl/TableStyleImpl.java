/*
 * Holds a named table style: a whole-table element, two column-stripe and two row-stripe elements
 * each paired with a size, and elements for the first and last column, the header and total rows
 * and the corner header and total cells. All values are final and set only by the constructor. Of
 * them, the shown getters expose just the name, the whole-table element and the header-row
 * element.
 */
package io.obrifen.model.impl;

import io.obrifen.model.STableStyle;
import io.obrifen.model.STableStyleElem;

import java.io.Serializable;

/** A named table style: an element per table part, and the size of each stripe. Elements may be null. */
public class TableStyleImpl implements STableStyle, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final STableStyleElem wholeTable;
    /**
     * Each stripe element pairs with the size field of the same name and number on the next line.
     */
    private final STableStyleElem colStripe1, colStripe2, rowStripe1, rowStripe2;
    /**
     * The sizes are stored exactly as given, with no range check.
     */
    private final int colStripe1Size, colStripe2Size, rowStripe1Size, rowStripe2Size;
    private final STableStyleElem lastColumn, firstColumn, headerRow, totalRow;
    private final STableStyleElem firstHeaderCell, lastHeaderCell, firstTotalCell, lastTotalCell;

    /**
     * Each stripe element is followed directly by its size, and lastColumn comes before
     * firstColumn; many parameters share a type, so a swapped argument still compiles.
     */
    public TableStyleImpl(String name, STableStyleElem wholeTable,
            STableStyleElem colStripe1, int colStripe1Size, STableStyleElem colStripe2, int colStripe2Size,
            STableStyleElem rowStripe1, int rowStripe1Size, STableStyleElem rowStripe2, int rowStripe2Size,
            STableStyleElem lastColumn, STableStyleElem firstColumn, STableStyleElem headerRow, STableStyleElem totalRow,
            STableStyleElem firstHeaderCell, STableStyleElem lastHeaderCell,
            STableStyleElem firstTotalCell, STableStyleElem lastTotalCell) {
        this.name = name;
        this.wholeTable = wholeTable;
        this.colStripe1 = colStripe1;
        this.colStripe1Size = colStripe1Size;
        this.colStripe2 = colStripe2;
        this.colStripe2Size = colStripe2Size;
        this.rowStripe1 = rowStripe1;
        this.rowStripe1Size = rowStripe1Size;
        this.rowStripe2 = rowStripe2;
        this.rowStripe2Size = rowStripe2Size;
        this.lastColumn = lastColumn;
        this.firstColumn = firstColumn;
        this.headerRow = headerRow;
        this.totalRow = totalRow;
        this.firstHeaderCell = firstHeaderCell;
        this.lastHeaderCell = lastHeaderCell;
        this.firstTotalCell = firstTotalCell;
        this.lastTotalCell = lastTotalCell;
    }

    public String getName() { return name; }
    /**
     * May be null, like every other element.
     */
    public STableStyleElem getWholeTableStyle() { return wholeTable; }
    public STableStyleElem getHeaderRowStyle() { return headerRow; }
}
