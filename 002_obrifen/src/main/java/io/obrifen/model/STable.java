package io.obrifen.model;

/** A table in a sheet. */
public interface STable {
    String getName();
    /** The region of the whole table, header and totals rows included. */
    SheetRegion getAllRegion();
    int getHeaderRowCount();
    STableColumn getColumnAt(int index);
}
