/*
 * Describes a table over a sheet region, storing its header and totals row counts and style info
 * as given. getDataRegion removes the header rows from the top of the region and the totals rows
 * from the bottom. Columns are appended by addColumn, and getColumnAt maps a sheet column index to
 * a list position measured from the region's first column.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.SBook;
import io.obrifen.model.STable;
import io.obrifen.model.STableColumn;
import io.obrifen.model.STableStyleInfo;
import io.obrifen.model.SheetRegion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A table over a region of a sheet: header rows, data rows and totals rows. */
public class TableImpl implements STable, Serializable {
    private static final long serialVersionUID = 1L;

    private final SBook book;
    private final String name;
    private final String displayName;
    private final SheetRegion region;
    private final int headerRowCount;
    private final int totalsRowCount;
    private final STableStyleInfo styleInfo;
    private final boolean totalsRowShown;
    /**
     * Position i in this list stands for sheet column region.getColumn() + i, so columns must be
     * added in left-to-right order.
     */
    private final List<TableColumnImpl> columns = new ArrayList<>();
    private boolean autoFilter;

    public TableImpl(SBook book, String name, String displayName, SheetRegion region, int headerRowCount,
            int totalsRowCount, STableStyleInfo styleInfo, boolean totalsRowShown) {
        this.book = book;
        this.name = name;
        this.displayName = displayName;
        this.region = region;
        this.headerRowCount = headerRowCount;
        this.totalsRowCount = totalsRowCount;
        this.styleInfo = styleInfo;
        this.totalsRowShown = totalsRowShown;
    }

    public String getName() { return name; }

    @Override
    public SheetRegion getAllRegion() {
        return region;
    }

    @Override
    public int getHeaderRowCount() {
        return headerRowCount;
    }

    /** The region without the header and totals rows, or null when no data row is left. */
    public SheetRegion getDataRegion() {
        // Region rows 5 to 10 with one header row and one totals row give data rows 6 to 9.
        int first = region.getRow() + headerRowCount;
        int last = region.getLastRow() - totalsRowCount;
        // Region rows 5 to 6 with one header row and one totals row give first 6 and last 5, so
        // null is returned.
        if (first > last) return null;
        // Keeps the sheet and the full column span of the table's region.
        return new SheetRegion(region.getSheet(), new CellRegion(first, region.getColumn(), last, region.getLastColumn()));
    }

    public void addColumn(TableColumnImpl column) {
        columns.add(column);
    }

    /** The column at the given sheet column index, or null when the table has none there. */
    @Override
    public STableColumn getColumnAt(int columnIndex) {
        // A region starting at column 3 maps sheet column 5 to index 2; column 2 gives -1, and an
        // index past the added columns also gives null.
        int i = columnIndex - region.getColumn();
        return i < 0 || i >= columns.size() ? null : columns.get(i);
    }

    public List<TableColumnImpl> getColumns() {
        // Read-only view over the live list, so columns added later show up in it.
        return Collections.unmodifiableList(columns);
    }

    public void enableAutoFilter(boolean enable) {
        autoFilter = enable;
    }
}
