/*
 * Exercises the formula engine obtained from EngineFactory: parsing, and the rewrites applied when
 * cells are shifted, transposed, moved, deleted or inserted or when sheets or names are renamed.
 * It also covers evaluation, dependency recording, cross-book references back to the host book,
 * and reference extraction. Each test gets a book "B" with sheets Data and Other, and a host cell
 * F6 on Data whose parse context carries no dependent.
 */
package io.obrifen.native0;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.CellRegion;
import io.obrifen.model.ErrorValue;
import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCell;
import io.obrifen.model.SSheet;
import io.obrifen.model.SheetRegion;
import io.obrifen.model.impl.AbstractBookSeriesAdv;
import io.obrifen.model.impl.NameRefImpl;
import io.obrifen.model.impl.RefImpl;
import io.obrifen.model.impl.RustFormulaExpression;
import io.obrifen.model.impl.sys.formula.FormulaRefExtractor;
import io.obrifen.model.sys.EngineFactory;
import io.obrifen.model.sys.dependency.Ref;
import io.obrifen.model.sys.formula.EvaluationResult;
import io.obrifen.model.sys.formula.FormulaEngine;
import io.obrifen.model.sys.formula.FormulaEvaluationContext;
import io.obrifen.model.sys.formula.FormulaParseContext;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormulaServicesTest {

    final FormulaEngine fe = EngineFactory.getInstance().createFormulaEngine();
    final SBook book = SBooks.createBook("B");
    final SSheet data = book.createSheet("Data");
    final SSheet other = book.createSheet("Other");
    final SCell host = data.getCell(5, 5);
    final FormulaParseContext ctx = new FormulaParseContext(host, null);

    @Test
    void parsesRewritesAndEvaluatesFormulas() {
        assertInstanceOf(FormulaEngineRust.class, fe);
        // An unclosed call comes back as a result flagged with an error, not as an exception.
        assertTrue(fe.parse("SUM(A1,", ctx).hasError());
        assertFalse(fe.parse("A1+B$2", ctx).hasError());
        // Shifted 1 row and 2 columns: A1 becomes C2, while B$2 keeps its fixed row and only its
        // column moves, to D.
        assertEquals("C2+D$2", fe.shiftPtgs(fe.parse("A1+B$2", ctx), 1, 2, ctx).getFormulaString());
        // Transposed about A1, rows and columns swap: B1 (row 0, column 1) becomes A2 and C2
        // becomes B3, while the fully absolute $C$1 stays put.
        assertEquals("A2+$C$1+B3", fe.transposePtgs(fe.parse("B1+$C$1+C2", ctx), 0, 0, ctx).getFormulaString());
        // Cut A1:B2 and paste it 2 rows down, 3 columns right: only refs inside the region on its sheet follow.
        SheetRegion ab = new SheetRegion(data, new CellRegion(0, 0, 1, 1));
        assertEquals("D3+E4+C3+Other!A1", fe.movePtgs(fe.parse("A1+B2+C3+Other!A1", ctx), ab, 2, 3, ctx).getFormulaString());
        // Rows 2-3 deleted across A:D, then a cell inserted at B1.
        SheetRegion rows = new SheetRegion(data, new CellRegion(1, 0, 2, 3));
        // Rows 2-3 are removed from A:D, so A5 moves up two to A3, A1:A10 loses two rows to become
        // A1:A8, and B2, inside the removed block, becomes #REF!.
        assertEquals("A3+SUM(A1:A8)+#REF!", fe.shrinkPtgs(fe.parse("A5+SUM(A1:A10)+B2", ctx), rows, false, ctx).getFormulaString());
        SheetRegion b1 = new SheetRegion(data, new CellRegion(0, 1, 0, 1));
        // Inserting at B1 pushes C1 right to D1 and widens A1:D1, which spans B1, to A1:E1; A1,
        // left of the insertion, stays.
        assertEquals("D1+SUM(A1:E1)+A1", fe.extendPtgs(fe.parse("C1+SUM(A1:D1)+A1", ctx), b1, true, ctx).getFormulaString());
        assertEquals("'My Data'!A1+1", fe.renameSheetPtgs(fe.parse("Other!A1+1", ctx), book, "Other", "My Data", ctx).getFormulaString());
        // A sheet whose name ends another's leaves that other's references alone.
        assertEquals("RawData!A1+#REF!A1", fe.renameSheetPtgs(fe.parse("RawData!A1+Data!A1", ctx), book, "Data", null, ctx).getFormulaString());
        // Only the exact name Rate changes; Rates and the string literal keep their text.
        assertEquals("Tax*2+Rates+\"Rate\"", fe.renameNamePtgs(fe.parse("Rate*2+Rates+\"Rate\"", ctx), book, 0, "Rate", "Tax", ctx).getFormulaString());

        data.getCell(0, 0).setValue(3.0);
        data.getCell(1, 1).setValue(4.0);
        host.setFormulaValue("A1*B2+1");
        // A1 (3) times B2 (4) plus 1 gives 13.
        EvaluationResult r = fe.evaluate(fe.parse("A1*B2+1", ctx), new FormulaEvaluationContext(host, null));
        assertEquals(EvaluationResult.ResultType.SUCCESS, r.getType());
        assertEquals(13.0, r.getValue());
        // An empty intersection is #NULL!, not #VALUE!.
        host.setFormulaValue("SUM(A1:A2 B1:B2)");
        r = fe.evaluate(fe.parse("SUM(A1:A2 B1:B2)", ctx), new FormulaEvaluationContext(host, null));
        assertEquals("#NULL!", ((ErrorValue) r.getValue()).getErrorString());

        // Parsing with a dependent records one edge per referenced range.
        Ref dep = new RefImpl(host);
        fe.parse("SUM(A1:B2)+Other!C3", new FormulaParseContext(host, dep));
        // Other!C3 is row 2, column 2 of sheet Other in book B, the edge the parse just recorded.
        assertTrue(((AbstractBookSeriesAdv) book.getBookSeries()).getDependencyTable()
                .getDependents(new RefImpl("B", "Other", 2, 2, 2, 2)).contains(dep));
    }

    @Test
    void anExternalBookFormulaSeesHostSheetCellsFormulaResultsAndErrors() {
        data.getCell(0, 0).setValue(3.0);
        other.getCell(0, 0).setValue(5.0);
        data.getCell(0, 1).setFormulaValue("A1*2");
        data.getCell(0, 2).setFormulaValue("1/0");
        // [B] is this very book; the unqualified A1 is the host sheet's.
        SCell cell = other.getCell(5, 5);
        // Data!A1 (3) plus Other's own A1 (5) plus Data!B1 (6, from A1*2) gives 14.
        cell.setFormulaValue("[B]Data!A1+A1+Data!B1");
        assertEquals(14.0, cell.getValue());
        cell.setFormulaValue("[B]Data!A1+Data!C1");
        assertEquals("#DIV/0!", ((ErrorValue) cell.getValue()).getErrorString());
    }

    @Test
    void refsComeBackAsCellsAreasAndNames() {
        // The extractor lists cells before areas, corners normalised, unqualified refs on the given sheet.
        List<Ref> refs = FormulaRefExtractor.extract("SUM(B3:A1)+Other!C4+Rate", "B", "Data", 0);
        // Other!C4 comes first as a single cell, then B3:A1 as R0C0:R2C1; the name Rate yields
        // nothing here.
        assertEquals("[[B]Other!R3C2, [B]Data!R0C0:R2C1]", refs.toString());
        // Unparsable text gives an empty list rather than an error.
        assertEquals(List.of(), FormulaRefExtractor.extract("SUM(A1,", "B", "Data", 0));

        // The expression also reads names, external books and 3D sheet spans.
        Ref[] all = new RustFormulaExpression("Rate+[Book2]Data!A1+SUM(Data:Other!A1:B2)", book, 1).getAllReferencedRanges();
        assertEquals("[[B]Rate, [Book2]Data!R0C0, [B]Data:Other!R0C0:R1C1]", Arrays.toString(all));
        assertEquals("Rate", ((NameRefImpl) all[0]).getName());
        assertEquals("Other", new RustFormulaExpression("A1", book, 1).getAllReferencedRanges()[0].getSheetName());
    }
}
