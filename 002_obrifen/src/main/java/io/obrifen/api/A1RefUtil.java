package io.obrifen.api;

import io.obrifen.model.CellRegion;

/** Converts between A1 references and 0-based row and column indexes. */
public class A1RefUtil {

    private A1RefUtil() {
    }

    /** 0 gives "A", 25 "Z", 26 "AA". */
    public static String columnIndexToString(int col) {
        if (col < 0) {
            throw new IllegalArgumentException("Negative column index: " + col);
        }
        StringBuilder sb = new StringBuilder();
        for (int n = col + 1; n > 0; n = (n - 1) / 26) {
            sb.append((char) ('A' + (n - 1) % 26));
        }
        return sb.reverse().toString();
    }

    /**
     * Parses "A1" or "A1:C3" into {row, col, lastRow, lastCol}, 0-based and with the corners ordered;
     * a single cell gives the same corner twice. Throws IllegalArgumentException on anything else.
     */
    public static int[] parseArea(String area) {
        CellRegion r = new CellRegion(area);
        return new int[] {r.getRow(), r.getColumn(), r.getLastRow(), r.getLastColumn()};
    }
}
