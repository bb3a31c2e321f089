/*
 * Drives NativeBridge through handles: a book is created, filled and evaluated, and a block is
 * written and read back as numbers. The book then makes round trips through CSV and JSON, and
 * finally every handle is destroyed.
 */
package io.obrifen.native0;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NativeBridgeTest {

    /**
     * Passes the UTF-8 bytes together with their length.
     */
    static long importCsv(String text, String delimiter) {
        byte[] b = text.getBytes(UTF_8);
        return NativeBridge.importCsv(b, b.length, delimiter);
    }

    @Test
    void drivesABookThroughTheBridge() {
        long h = NativeBridge.bookCreate("N");
        int s = NativeBridge.bookCreateSheet(h, "S");
        assertEquals(1, NativeBridge.bookSheetCount(h));
        assertEquals("S", NativeBridge.bookGetSheetName(h, s));
        NativeBridge.cellSetNumber(h, s, 0, 0, 2);
        NativeBridge.cellSetString(h, s, 0, 1, "x;y");
        NativeBridge.cellSetBool(h, s, 0, 2, true);
        NativeBridge.cellSetFormula(h, s, 1, 0, "A1*10");
        assertEquals(1, NativeBridge.evaluateCellLazy(h, s, 1, 0));
        assertEquals(20.0, NativeBridge.cellGetNumber(h, s, 1, 0));
        assertEquals("x;y", NativeBridge.cellGetString(h, s, 0, 1));
        assertTrue(NativeBridge.cellGetBool(h, s, 0, 2));
        assertEquals(5, NativeBridge.cellGetType(h, s, 1, 0));

        // A block is given by its width and runs row-major.
        NativeBridge.batchBegin(h);
        // Starting at row 3, column 0 with width 2, the four values fill A4=1, B4=2, A5=3 and
        // B5=4.
        NativeBridge.batchSetNumbers(h, s, 3, 0, 2, new double[]{1, 2, 3, 4});
        NativeBridge.batchEnd(h);
        NativeBridge.cellSetNumber(h, s, 0, 0, 5);
        NativeBridge.recalculateAll(h);
        assertEquals(50.0, NativeBridge.cellGetNumber(h, s, 1, 0));
        // Read back as 2 rows by 3 columns from A4; the empty C4 and C5 read as 0.
        assertArrayEquals(new double[]{1, 2, 0, 3, 4, 0}, NativeBridge.batchGetNumbers(h, s, 3, 0, 2, 3));

        String csv = new String(NativeBridge.exportCsv(h, s, ";"), UTF_8);
        assertTrue(csv.startsWith("5;"), csv);
        // B1 holds the delimiter itself yet comes back whole, and B5 keeps its 4.
        long c = importCsv(csv, ";");
        assertEquals("x;y", NativeBridge.cellGetString(c, 0, 0, 1));
        assertEquals(4.0, NativeBridge.cellGetNumber(c, 0, 4, 1));

        byte[] json = NativeBridge.exportJson(h, s, false);
        long j = NativeBridge.importJson(json, json.length);
        assertEquals("S", NativeBridge.bookGetSheetName(j, 0));
        // The formula survives the JSON trip: setting A1 to 7 makes A2 70.
        NativeBridge.cellSetNumber(j, 0, 0, 0, 7);
        NativeBridge.evaluateCellLazy(j, 0, 1, 0);
        assertEquals(70.0, NativeBridge.cellGetNumber(j, 0, 1, 0));

        for (long x : new long[]{h, c, j}) NativeBridge.bookDestroy(x);
        // A destroyed handle answers -1 for its cell type rather than failing.
        assertEquals(-1, NativeBridge.cellGetType(h, 0, 0, 0));
    }
}
