package io.obrifen.model;

import java.util.Iterator;

/** A sheet of a book. */
public interface SSheet {
    SBook getBook();
    String getSheetName();

    SCell getCell(int rowIdx, int columnIdx);
    Iterator<SRow> getRowIterator();
    /** The cells of the given row. */
    Iterator<SCell> getCellIterator(int row);

    boolean isProtected();
    void setPassword(String password);

    void addTable(STable table);
}
