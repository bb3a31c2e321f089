package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.obrifen.model.ErrorValue;
import io.obrifen.model.InvalidFormulaException;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCell;
import io.obrifen.model.SCell.CellType;
import io.obrifen.model.SSheet;

import org.junit.jupiter.api.Test;

/** Value types of plain and formula cells, error values, and the formula checks before a formula is stored. */
class CellRulesTest {
    private final SSheet sheet = SBooks.createBook("rules").createSheet("S");

    private SCell set(int row, Object value) {
        SCell cell = sheet.getCell(row, 0);
        cell.setValue(value);
        return cell;
    }

    private static void assertResult(CellType type, Object value, SCell cell) {
        assertEquals(CellType.FORMULA, cell.getType());
        assertEquals(type, cell.getFormulaResultType(), cell.getFormulaValue());
        assertEquals(value, cell.getValue(), cell.getFormulaValue());
    }

    @Test
    void formulaResultsMapToTheirTypes() {
        set(0, 7L);
        assertEquals(CellType.NUMBER, sheet.getCell(0, 0).getType());
        assertResult(CellType.NUMBER, 8.0, set(1, "=A1+1"));
        assertResult(CellType.STRING, "ab", set(2, "=\"a\"&\"b\""));
        assertResult(CellType.BOOLEAN, true, set(3, "=A1>1"));
        assertResult(CellType.NUMBER, 0.0, set(4, "=Z99"));
        // an empty text result reads as blank
        assertResult(CellType.BLANK, null, set(5, "=\"\""));
        assertResult(CellType.ERROR, ErrorValue.valueOf((byte) 7), set(6, "=A1/0"));
        assertResult(CellType.ERROR, ErrorValue.valueOf((byte) 42), set(7, "=NA()"));
        assertResult(CellType.ERROR, ErrorValue.valueOf((byte) 15), set(8, "=\"x\"+1"));
        assertResult(CellType.ERROR, ErrorValue.valueOf((byte) 36), set(9, "=SQRT(-1)"));
    }

    @Test
    void errorValuesComeBackExactlyAndGoWhenOverwritten() {
        for (byte code : new byte[] {0, 7, 15, 23, 29, 36, 42, 43, 44}) {
            SCell cell = set(code, ErrorValue.valueOf(code));
            assertEquals(CellType.ERROR, cell.getType());
            assertSame(ErrorValue.valueOf(code), sheet.getCell(code, 0).getValue());
        }
        set(7, 2.5);
        assertEquals(2.5, sheet.getCell(7, 0).getValue());
        sheet.getCell(44, 0).setFormulaValue("1/0");
        assertEquals(ErrorValue.valueOf((byte) 7), sheet.getCell(44, 0).getValue());
        set(43, null);
        assertEquals(CellType.BLANK, sheet.getCell(43, 0).getType());
        assertNull(sheet.getCell(43, 0).getValue());
        assertTrue(sheet.getCell(43, 0).isNull());
    }

    @Test
    void badFormulasAreRefusedAndLeaveTheCell() {
        SCell cell = set(0, "=1+1");
        for (String bad : new String[] {"=SUM(1,2", "=ISBLANK( )", "=1+*2"}) {
            assertThrows(InvalidFormulaException.class, () -> cell.setValue(bad), bad);
            assertEquals("1+1", cell.getFormulaValue());
        }
        // brackets inside text do not count; other zero-argument calls pass
        assertResult(CellType.STRING, "(x", set(1, "=\"(\"&\"x\""));
        assertResult(CellType.NUMBER, 3.0, set(2, "=ROW()"));
    }
}
