package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
        assertResult(CellType.NUMBER, 8.0, set(1, "=A1+1"));
        assertResult(CellType.STRING, "ab", set(2, "=\"a\"&\"b\""));
        assertResult(CellType.BOOLEAN, true, set(3, "=A1>1"));
        assertResult(CellType.NUMBER, 0.0, set(4, "=Z99"));
        // an empty text result reads as blank
        assertResult(CellType.BLANK, null, set(5, "=\"\""));
        assertResult(CellType.ERROR, ErrorValue.valueOf((byte) 7), set(6, "=A1/0"));
    }

    @Test
    void errorValuesGoWhenOverwritten() {
        set(0, ErrorValue.valueOf((byte) 44)).setFormulaValue("1/0");
        assertEquals(ErrorValue.valueOf((byte) 7), sheet.getCell(0, 0).getValue());
        set(1, ErrorValue.valueOf((byte) 43));
        set(1, null);
        assertEquals(CellType.BLANK, sheet.getCell(1, 0).getType());
        assertNull(sheet.getCell(1, 0).getValue());
        assertTrue(sheet.getCell(1, 0).isNull());
    }

    @Test
    void badFormulasAreRefusedAndLeaveTheCell() {
        SCell cell = set(0, "=1+1");
        for (String bad : new String[] {"=_xlfn.ISNA( )", "=1+*2"}) {
            assertThrows(InvalidFormulaException.class, () -> cell.setValue(bad), bad);
            assertEquals("1+1", cell.getFormulaValue());
        }
        // brackets inside text do not count; other zero-argument calls pass
        assertResult(CellType.STRING, "(x", set(1, "=\"(\"&\"x\""));
        assertResult(CellType.NUMBER, 3.0, set(2, "=ROW()"));
    }
}
