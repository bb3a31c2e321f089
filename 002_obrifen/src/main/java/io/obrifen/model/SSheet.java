package io.obrifen.model;

import java.util.Iterator;
import java.util.List;

/** A sheet of a book. */
public interface SSheet {
    SBook getBook();
    String getSheetName();

    SCell getCell(int rowIdx, int columnIdx);
    Iterator<SRow> getRowIterator();
    SRow getRow(int rowIdx);
    SColumn getColumn(int columnIdx);
    /** The cells of the given row. */
    Iterator<SCell> getCellIterator(int row);

    boolean isProtected();
    void setPassword(String password);

    void addTable(STable table);
    List<STable> getTables();
    List<? extends SConditionalFormatting> getConditionalFormattings();

    /** Adds a pivot table over the source range of this sheet, written at the top-left cell of location. */
    SPivotTable addPivotTable(CellRegion source, CellRegion location, String name);
    List<SPivotTable> getPivotTables();
    void removePivotTable(SPivotTable table);
}
