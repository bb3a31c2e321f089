/*
 * A fixed rectangle of cells whose four fields never change after construction. The string
 * constructor orders the corners, so row <= lastRow and column <= lastColumn, while the int
 * constructors store the values as given, with no checks. equals and hashCode use all four
 * corners, and toString gives the A1 form, which the string constructor can parse back.
 */
package io.obrifen.model;

import io.obrifen.api.A1RefUtil;

import java.io.Serializable;

/** A rectangle of cells, from (row, column) to (lastRow, lastColumn) inclusive, 0-based. */
public class CellRegion implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int row;
    private final int column;
    private final int lastRow;
    private final int lastColumn;

    public CellRegion(int row, int column) {
        this(row, column, row, column);
    }

    public CellRegion(int row, int column, int lastRow, int lastColumn) {
        this.row = row;
        this.column = column;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    /** From an A1 area such as "A1:C10" or "$B$2"; '$' marks are ignored. */
    public CellRegion(String areaReference) {
        // The -1 limit keeps trailing empty parts, so "A1:" gives two parts and the empty second
        // part is rejected by parseCell, instead of being read as plain "A1".
        String[] parts = areaReference.trim().split(":", -1);
        if (parts.length < 1 || parts.length > 2) {
            throw new IllegalArgumentException("Invalid area reference: " + areaReference);
        }
        int[] first = parseCell(parts[0], areaReference);
        int[] last = parts.length == 2 ? parseCell(parts[1], areaReference) : first;
        // The corners are ordered, so "C3:A1" gives row 0, column 0, lastRow 2, lastColumn 2, the
        // same as "A1:C3".
        this.row = Math.min(first[0], last[0]);
        this.column = Math.min(first[1], last[1]);
        this.lastRow = Math.max(first[0], last[0]);
        this.lastColumn = Math.max(first[1], last[1]);
    }

    /** Parses "B3" or "$B$3" into {row, column}. */
    private static int[] parseCell(String ref, String area) {
        // Upper-casing accepts "b3"; every $ is removed, wherever it appears in the part.
        String s = ref.replace("$", "").toUpperCase();
        int i = 0;
        int col = 0;
        while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
            // Letters count in base 26 with no zero digit: "AA" gives 1 × 26 + 1 = 27, and the
            // result column is 27 − 1 = 26.
            col = col * 26 + (s.charAt(i) - 'A' + 1);
            i++;
        }
        // i == 0 means the part has no letters, and i == length means it has letters but no row
        // digits; both are rejected.
        if (i == 0 || i == s.length()) {
            throw new IllegalArgumentException("Invalid area reference: " + area);
        }
        int rowNum;
        try {
            rowNum = Integer.parseInt(s.substring(i));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid area reference: " + area);
        }
        // Integer.parseInt accepts a sign, so "A0" or "A-3" parse as numbers and are rejected
        // here, which keeps row indexes at 0 or above.
        if (rowNum < 1) throw new IllegalArgumentException("Invalid area reference: " + area);
        return new int[] {rowNum - 1, col - 1};
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    /** The cells in both regions, or null if they do not overlap. */
    public CellRegion getOverlap(CellRegion other) {
        // The overlap is the larger of the two first corners and the smaller of the two last
        // corners: A1:C3 and B2:D4 give B2:C3, while A1:A1 and C3:C3 give r 2 > lr 0, so null.
        int r = Math.max(row, other.row);
        int c = Math.max(column, other.column);
        int lr = Math.min(lastRow, other.lastRow);
        int lc = Math.min(lastColumn, other.lastColumn);
        if (r > lr || c > lc) return null;
        return new CellRegion(r, c, lr, lc);
    }

    /** The region in A1 form, such as "A1:C10", or "B2" for a single cell. */
    public String getReferenceString() {
        String first = cellReference(row, column);
        // A single cell prints without the colon, so a region built from "B2:B2" prints as "B2".
        if (row == lastRow && column == lastColumn) return first;
        return first + ":" + cellReference(lastRow, lastColumn);
    }

    private static String cellReference(int row, int column) {
        return A1RefUtil.columnIndexToString(column) + (row + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CellRegion)) return false;
        CellRegion o = (CellRegion) obj;
        return row == o.row && column == o.column && lastRow == o.lastRow && lastColumn == o.lastColumn;
    }

    @Override
    public int hashCode() {
        // The hash mixes all four fields in the same order equals compares them, so equal regions
        // hash alike.
        return ((row * 31 + column) * 31 + lastRow) * 31 + lastColumn;
    }

    @Override
    public String toString() {
        return getReferenceString();
    }
}
