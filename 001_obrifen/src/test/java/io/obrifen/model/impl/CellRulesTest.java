/*
 * Checks how cell values and formula results are typed and how error values behave when
 * overwritten. It also checks that malformed formulas are refused before they are stored, and
 * covers array expressions, spilled results, literal text, cloning across sheets and engine-hidden
 * columns. Every test works on column A of sheet S through set, unless it addresses cells
 * directly. Some tests cast to the engine-backed classes to reach the spill flags, the clone call,
 * native calls and the update map.
 */
package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.obrifen.model.CellRegion;
import io.obrifen.model.ErrorValue;
import io.obrifen.model.InvalidFormulaException;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCell;
import io.obrifen.model.SCell.CellType;
import io.obrifen.model.SSheet;
import io.obrifen.model.sys.EngineFactory;
import io.obrifen.model.sys.formula.FormulaEvaluationContext;
import io.obrifen.model.sys.formula.FormulaParseContext;
import io.obrifen.native0.FormulaEngineRust;
import io.obrifen.native0.ObrifenNative;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Value types of plain and formula cells, error values, and the formula checks before a formula is stored. */
class CellRulesTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh book.
     */
    private final SSheet sheet = SBooks.createBook("rules").createSheet("S");

    private SCell set(int row, Object value) {
        SCell cell = sheet.getCell(row, 0);
        cell.setValue(value);
        return cell;
    }

    /**
     * The formula text is passed as the assertion message, so a failure names the formula that
     * produced it.
     */
    private static void assertResult(CellType type, Object value, SCell cell) {
        assertEquals(CellType.FORMULA, cell.getType());
        assertEquals(type, cell.getFormulaResultType(), cell.getFormulaValue());
        assertEquals(value, cell.getValue(), cell.getFormulaValue());
    }

    @Test
    void formulaResultsMapToTheirTypes() {
        set(0, 7L);
        // A1 holds the long 7, so A1+1 gives the double 8.0.
        assertResult(CellType.NUMBER, 8.0, set(1, "=A1+1"));
        assertResult(CellType.STRING, "ab", set(2, "=\"a\"&\"b\""));
        assertResult(CellType.BOOLEAN, true, set(3, "=A1>1"));
        // A reference to an empty cell reads as 0.
        assertResult(CellType.NUMBER, 0.0, set(4, "=Z99"));
        // an empty text result reads as blank
        assertResult(CellType.BLANK, null, set(5, "=\"\""));
        assertResult(CellType.ERROR, ErrorValue.valueOf((byte) 7), set(6, "=A1/0"));
    }

    @Test
    void errorValuesGoWhenOverwritten() {
        set(0, ErrorValue.valueOf((byte) 44)).setFormulaValue("1/0");
        // The formula's own result, error code 7 from 1/0, replaces the error value written before
        // it.
        assertEquals(ErrorValue.valueOf((byte) 7), sheet.getCell(0, 0).getValue());
        set(1, ErrorValue.valueOf((byte) 43));
        set(1, null);
        // Writing null over an error leaves a cell that is blank, has a null value and reports
        // isNull.
        assertEquals(CellType.BLANK, sheet.getCell(1, 0).getType());
        assertNull(sheet.getCell(1, 0).getValue());
        assertTrue(sheet.getCell(1, 0).isNull());
    }

    @Test
    void badFormulasAreRefusedAndLeaveTheCell() {
        // After each refused formula, the cell still holds "1+1", stored without its '='.
        SCell cell = set(0, "=1+1");
        for (String bad : new String[] {"=_xlfn.ISNA( )", "=1+*2"}) {
            assertThrows(InvalidFormulaException.class, () -> cell.setValue(bad), bad);
            assertEquals("1+1", cell.getFormulaValue());
        }
        // brackets inside text do not count; other zero-argument calls pass
        assertResult(CellType.STRING, "(x", set(1, "=\"(\"&\"x\""));
        // ROW() in row index 2 returns the 1-based row number 3.
        assertResult(CellType.NUMBER, 3.0, set(2, "=ROW()"));
    }

    @Test
    void arrayExpressionsEvaluateElementWise() {
        set(0, 2.0);
        // The engine is cast so that evaluateArray can be called. With A1 = 2, {1,2,3}*A1 gives 2,
        // 4 and 6, evaluated with host cell F6.
        FormulaEngineRust fe = (FormulaEngineRust) EngineFactory.getInstance().createFormulaEngine();
        SCell host = sheet.getCell(5, 5);
        assertEquals(List.of(2.0, 4.0, 6.0), fe.evaluateArray(fe.parse("{1,2,3}*A1", new FormulaParseContext(host, null)),
                new FormulaEvaluationContext(host, new RefImpl(host))).getValue());
    }

    @Test
    void arrayResultsSpillIntoTheCellsBelow() {
        // A1:A3 hold 1, 2 and 3, and D1 = 3 sets the OFFSET height.
        for (int r = 0; r < 3; r++) set(r, r + 1.0);
        sheet.getCell(0, 3).setValue(3.0);
        CellImplRustAdv anchor = (CellImplRustAdv) sheet.getCell(0, 1);
        CellImplRustAdv last = (CellImplRustAdv) sheet.getCell(2, 1);
        // OFFSET returns A1:A3, and doubling it gives 2, 4 and 6. These spill into B1:B3, with B1
        // as the anchor and B2 and B3 as ghost cells.
        anchor.setValue("=OFFSET(A1,0,0,D1,1)*2");
        assertEquals(2.0, anchor.getValue());
        assertEquals(CellType.NUMBER, last.getType());
        assertEquals(6.0, last.getValue());
        assertTrue(anchor.isDaSpillAnchor() && last.isDaSpillGhost() && !anchor.isDaSpillGhost());
        // The spill region covers rows 0 to 2 of column B, while the formula region is only the
        // anchor B1.
        assertEquals(new CellRegion(0, 1, 2, 1), last.getArrayRegion());
        assertEquals(new CellRegion(0, 1), last.getArrayFormulaRegion());
        // D1 = 2 shrinks the result: B3 is no longer filled
        sheet.getCell(0, 3).setValue(2.0);
        // With D1 = 2, the result covers only B1:B2, so B3 is emptied and stops being a ghost.
        assertNull(last.getValue());
        assertFalse(last.isDaSpillGhost());
        // a value in the way leaves the anchor #SPILL! and nothing filled
        sheet.getCell(1, 1).setValue("x");
        // Error code 43 is what the anchor shows once B2 holds a value.
        assertEquals(ErrorValue.valueOf((byte) 43), anchor.getValue());
        assertFalse(anchor.isDaSpillAnchor());
    }

    @Test
    void literalTextIsReportedAndClonesLandOnTheirSheet() {
        set(0, "a");
        set(1, "=LEN(A1)");
        List<CellRegion> changed = new ArrayList<>();
        sheet.getBook().addEventListener(e -> changed.add(e.getRegion()));
        ((CellImplRustAdv) sheet.getCell(0, 0)).setValue("=x", true);
        assertEquals("=x", sheet.getCell(0, 0).getValue());
        assertEquals(List.of(new CellRegion(0, 0), new CellRegion(1, 0)), changed);
        // a clone made for another sheet is written there, not on its own sheet
        SSheet target = sheet.getBook().createSheet("T");
        set(5, 7.0);
        ((CellImplRustAdv) sheet.getCell(5, 0)).cloneCell((AbstractRowAdv) target.getRow(3), target, false);
        assertEquals(7.0, target.getCell(3, 0).getValue());
        assertEquals(CellType.BLANK, sheet.getCell(3, 0).getType());
    }

    @Test
    void aColumnHiddenByTheEngineCanBeShownAgain() {
        SheetImplRustAdv s = (SheetImplRustAdv) sheet;
        // The column is hidden through the native call, which bypasses the column objects.
        // setupColumnArray then builds the array for column 6 so that its hidden flag reflects the
        // engine's state.
        ObrifenNative.colSetHidden(s._book.getNativeHandle(), s.getNativeSheetIndex(), 6, true);
        s.setupColumnArray(6, 6);
        ColumnArrayImplRustAdv columns = (ColumnArrayImplRustAdv) s.getColumnArray(6);
        assertTrue(columns.isHidden());
        columns.setHidden(false);
        assertFalse(columns.isHidden());
        assertEquals(true, columns.getUpdates().get("hidden"));
    }
}
