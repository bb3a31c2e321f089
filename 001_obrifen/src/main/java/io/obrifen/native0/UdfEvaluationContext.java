package io.obrifen.native0;

import io.obrifen.model.SBook;
import io.obrifen.model.SSheet;
import io.obrifen.model.impl.BookImplRustAdv;
import io.obrifen.model.impl.SheetImplRustAdv;

import java.util.Collections;
import java.util.List;

/**
 * Context passed to custom worksheet function implementations.
 *
 * <p>Holds a Rust book handle, the native sheet index and the formula cell position,
 * and provides access to the book, target sheet, and cell values.</p>
 */
public final class UdfEvaluationContext {

    /**
     * Only the book handle is kept. getBook looks the book up again on every call instead of
     * caching it.
     */
    private final long _handle;
    private final int _nativeSheetIndex;
    private final int _row;
    private final int _col;

    /**
     * Package-private, so contexts are created only within this package.
     */
    UdfEvaluationContext(long handle, int nativeSheetIndex, int row, int col) {
        _handle = handle;
        _nativeSheetIndex = nativeSheetIndex;
        _row = row;
        _col = col;
    }

    /** Returns the 0-based row index of the formula cell. */
    public int getRowIndex() {
        return _row;
    }

    /** Returns the 0-based column index of the formula cell. */
    public int getColumnIndex() {
        return _col;
    }

    /**
     * Returns the book containing the formula cell, or null if the handle is unknown.
     *
     * <p>Resolved through {@link BookImplRustAdv#lookupByHandle(long)}.</p>
     */
    public SBook getBook() {
        return BookImplRustAdv.lookupByHandle(_handle);
    }

    /** Returns the sheet containing the formula cell, or null if it cannot be resolved. */
    public SSheet getSheet() {
        SBook book = getBook();
        if (book == null) return null;
        int n = book.getNumOfSheet();
        // The native index is compared against each SheetImplRustAdv rather than used as a
        // position. Sheets of other types are skipped.
        for (int i = 0; i < n; i++) {
            SSheet s = book.getSheet(i);
            if (s instanceof SheetImplRustAdv sheet
                    && sheet.getNativeSheetIndex() == _nativeSheetIndex) {
                return s;
            }
        }
        return null;
    }

    /** Returns the 0-based sheet index, or -1 if resolution fails. */
    public int getSheetIndex() {
        SBook book = getBook();
        SSheet sheet = getSheet();
        return book != null && sheet != null ? book.getSheetIndex(sheet) : -1;
    }

    /** Returns the current sheet name, or {@code null} when the sheet cannot be resolved. */
    public String getSheetName() {
        SSheet sheet = getSheet();
        return sheet == null ? null : sheet.getSheetName();
    }

    /** Returns the value of the cell at 0-based (row, col) on the evaluation target sheet. */
    public Object getCellValue(int row, int col) {
        // Only the native sheet index is passed. Row and column are the caller's, not the formula
        // cell's.
        String json = ObrifenNative.udfCtxCellValueJson(_nativeSheetIndex, row, col);
        if (json == null) return null;
        // Wraps the single JSON value so the array parser can be reused, e.g. 42 becomes [42].
        List<Object> one = FormulaEngineRust.parseArrayValuesJson("[" + json + "]");
        return one == null || one.isEmpty() ? null : one.get(0);
    }

    /**
     * Returns the value of the cell at 0-based (row, col) on the named sheet.
     *
     * @param sheetName the sheet name
     */
    public Object getCellValue(String sheetName, int row, int col) {
        // Builds a quoted A1 reference with apostrophes doubled, e.g. sheet "Q1's", row 2, col 1
        // gives 'Q1''s'!B3. A null sheetName throws NullPointerException.
        List<Object> values = getValues("'" + sheetName.replace("'", "''") + "'!"
                + columnName(col) + (row + 1));
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Evaluates a reference or formula in the context of the target cell.
     *
     * <p>Returns an empty list when nothing can be evaluated.</p>
     */
    public List<Object> getValues(String referenceOrFormula) {
        String json = ObrifenNative.udfCtxEvaluateArrayJson(referenceOrFormula);
        if (json == null) return Collections.emptyList();
        List<Object> values = FormulaEngineRust.parseArrayValuesJson(json);
        // Never returns null. A null from the native call or from the parser becomes an empty
        // list.
        return values == null ? Collections.emptyList() : values;
    }

    /** Converts a 0-based column index to its A1-style letters (0 -> A, 26 -> AA). */
    private static String columnName(int col) {
        StringBuilder sb = new StringBuilder();
        // Bijective base 26: col 27 yields 'B' and then 'A', giving "AB", and col 701 gives "ZZ".
        // A negative col returns an empty string.
        for (int c = col; c >= 0; c = c / 26 - 1) {
            sb.insert(0, (char) ('A' + c % 26));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "UdfEvaluationContext[sheet=" + _nativeSheetIndex
                + ", row=" + _row + ", col=" + _col + "]";
    }
}
