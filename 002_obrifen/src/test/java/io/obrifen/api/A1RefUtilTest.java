/*
 * Checks A1RefUtil's conversion between column letters and 0-based indexes, its parsing of A1 area
 * text into ordered corner indexes, and CellRegion's overlap and reference text. parseArea returns
 * {firstRow, firstCol, lastRow, lastCol}, as the asserts show.
 */
package io.obrifen.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import io.obrifen.model.CellRegion;

class A1RefUtilTest {

    @Test
    void columnLettersBothWays() {
        assertEquals("Z", A1RefUtil.columnIndexToString(25));
        assertEquals("AA", A1RefUtil.columnIndexToString(26));
        assertEquals("XFD", A1RefUtil.columnIndexToString(16383));
        for (int c = 0; c < 16384; c++) {
            // Index 1 of parseArea's result is the column, so this round-trips every column from A
            // through XFD, 16384 in all.
            assertEquals(c, A1RefUtil.parseArea(A1RefUtil.columnIndexToString(c) + "1")[1]);
        }
        assertThrows(IllegalArgumentException.class, () -> A1RefUtil.columnIndexToString(-1));
    }

    @Test
    void parseAreaOrdersCornersAndIgnoresDollars() {
        // Corners come back sorted whatever order they are written in: C10 and A2 give rows 1..9
        // and columns 0..2, and dollar signs and lower case change nothing.
        assertArrayEquals(new int[] {1, 0, 9, 2}, A1RefUtil.parseArea("$c$10:a2"));
        assertArrayEquals(new int[] {1048575, 16383, 1048575, 16383}, A1RefUtil.parseArea("XFD1048576"));
        // Each is rejected: empty text, a column or row alone, row 0, text after a cell, three
        // parts, and an empty second part.
        for (String bad : new String[] {"", "A", "12", "A0", "A1B", "A1:B2:C3", "A1:"}) {
            assertThrows(IllegalArgumentException.class, () -> A1RefUtil.parseArea(bad), bad);
        }
    }

    @Test
    void overlapAndReferenceString() {
        CellRegion a = new CellRegion("B2:D5");
        // B2:D5 and E6:C4, whose corners are written backwards, share C4:D5; touching at one
        // corner gives a single-cell reference.
        assertEquals("C4:D5", a.getOverlap(new CellRegion("E6:C4")).getReferenceString());
        assertEquals("D5", a.getOverlap(new CellRegion("D5:F9")).getReferenceString());
        assertNull(a.getOverlap(new CellRegion("E1:E9")));
        assertNull(a.getOverlap(new CellRegion("A6:Z6")));
        // The four-int constructor takes rows and columns in parseArea's order: rows 9..19 and
        // columns 26..16383 give AA10:XFD20.
        assertEquals("AA10:XFD20", new CellRegion(9, 26, 19, 16383).getReferenceString());
    }
}
