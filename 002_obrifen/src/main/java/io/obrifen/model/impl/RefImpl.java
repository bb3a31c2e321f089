/*
 * Holds an immutable reference to one cell or a rectangular area, keyed by book name, sheet name,
 * an optional last sheet name and the row and column bounds. The cell constructor reads the names
 * and position from the cell, and the shorter constructor passes a null last sheet to the full
 * one. getType is derived from the corners alone, and equals and hashCode cover all seven fields,
 * so equal refs can be used as map keys.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCell;
import io.obrifen.model.sys.dependency.Ref;

import java.io.Serializable;
import java.util.Objects;

/** Immutable reference to a cell or an area, optionally spanning sheets up to lastSheetName. */
public class RefImpl implements Ref, Serializable {
    private static final long serialVersionUID = 1L;

    private final String bookName;
    private final String sheetName;
    private final String lastSheetName;
    private final int row, column, lastRow, lastColumn;

    public RefImpl(SCell cell) {
        // The cell's position serves as both the first and the last corner, so getType gives CELL,
        // and lastSheetName stays null.
        this(cell.getSheet().getBook().getBookName(), cell.getSheet().getSheetName(), null,
            cell.getRowIndex(), cell.getColumnIndex(), cell.getRowIndex(), cell.getColumnIndex());
    }

    public RefImpl(String bookName, String sheetName, int row, int column, int lastRow, int lastColumn) {
        this(bookName, sheetName, null, row, column, lastRow, lastColumn);
    }

    public RefImpl(String bookName, String sheetName, String lastSheetName, int row, int column, int lastRow, int lastColumn) {
        this.bookName = bookName;
        this.sheetName = sheetName;
        this.lastSheetName = lastSheetName;
        this.row = row;
        this.column = column;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    @Override
    public Ref.RefType getType() {
        // Only the corners decide the type, so NAME and CONDITIONAL never come from here: corners
        // (2,3,2,3) give CELL and (2,3,4,3) give AREA.
        return row == lastRow && column == lastColumn ? Ref.RefType.CELL : Ref.RefType.AREA;
    }

    @Override public String getBookName() { return bookName; }
    @Override public String getSheetName() { return sheetName; }
    @Override public int getRow() { return row; }
    @Override public int getColumn() { return column; }
    @Override public int getLastRow() { return lastRow; }
    @Override public int getLastColumn() { return lastColumn; }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RefImpl)) return false;
        RefImpl r = (RefImpl) o;
        // A ref whose lastSheetName equals its sheetName is not equal to one whose lastSheetName
        // is null.
        return row == r.row && column == r.column && lastRow == r.lastRow && lastColumn == r.lastColumn
            && Objects.equals(bookName, r.bookName) && Objects.equals(sheetName, r.sheetName)
            && Objects.equals(lastSheetName, r.lastSheetName);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal refs share a hash.
        return Objects.hash(bookName, sheetName, lastSheetName, row, column, lastRow, lastColumn);
    }

    @Override
    public String toString() {
        // Book "B", sheet "S", row 2, column 3 gives "[B]S!R2C3"; with last row 4 and last column
        // 5 it gives "[B]S!R2C3:R4C5", and a last sheet "T" puts ":T" after the sheet.
        return "[" + bookName + "]" + sheetName + (lastSheetName == null ? "" : ":" + lastSheetName)
            + "!R" + row + "C" + column + (getType() == Ref.RefType.AREA ? ":R" + lastRow + "C" + lastColumn : "");
    }
}
